// Stand-in for Facebook Audience Network's internal template chooser (no registry serves it).
package com.facebook.ads.internal.r;

import android.util.DisplayMetrics;

public class i {
    /** the interstitial template for the screen */
    public static h a(DisplayMetrics displayMetrics) {
        return h.INTERSTITIAL;
    }
}
