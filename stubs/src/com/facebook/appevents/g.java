// Stand-in for Facebook's AppEventsLogger, under the name the app calls (no registry serves it).
package com.facebook.appevents;

import android.app.Application;

public class g {
    /** AppEventsLogger.activateApp */
    public static void a(Application application) {
    }
}
