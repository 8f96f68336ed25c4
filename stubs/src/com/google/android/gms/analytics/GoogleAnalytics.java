// Stand-in for Google Analytics' GoogleAnalytics (no registry serves it).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker() {
        return new Tracker();
    }
}
