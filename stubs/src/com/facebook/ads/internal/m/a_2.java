// Stand-in for Facebook Audience Network's internal debug settings (no registry serves it).
package com.facebook.ads.internal.m;

import android.content.Context;

public class a_2 {
    /** whether the debug overlay is on */
    public static boolean b(Context context) {
        return false;
    }
}
