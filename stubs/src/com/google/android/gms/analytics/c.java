// Stand-in for Google Analytics' GoogleAnalytics, under the name the app calls (no registry serves it).
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
    public static c a(Context context) {
        return new c();
    }

    /** A new tracker. */
    public Tracker b() {
        return new Tracker();
    }
}
