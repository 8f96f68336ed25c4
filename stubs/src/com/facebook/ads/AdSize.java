// Stand-in for Facebook Audience Network's AdSize (no registry serves it).
package com.facebook.ads;

public class AdSize {
    /** BANNER_HEIGHT_50 */
    public static final AdSize c = new AdSize(50);
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
