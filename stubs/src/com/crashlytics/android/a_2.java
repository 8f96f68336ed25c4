// Stand-in for Crashlytics' static logger, under the name the app calls (no registry serves it).
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    /** Crashlytics.logException */
    public static void a(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
