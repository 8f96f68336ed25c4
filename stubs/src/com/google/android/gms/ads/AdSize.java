// Stand-in for Google Mobile Ads' AdSize (no registry serves it).
package com.google.android.gms.ads;

public class AdSize {
    /** SMART_BANNER */
    public static final AdSize g = new AdSize();
}
