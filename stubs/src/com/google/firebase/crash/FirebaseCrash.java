// Stand-in for Firebase Crash Reporting (no registry serves it): writes reports to the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.w("FirebaseCrash", throwable);
    }

    public static void log(String message) {
        Log.w("FirebaseCrash", message);
    }
}
