/*
 * Application subclass that stores itself in the static instance field when constructed and lazily
 * builds one Google Analytics tracker, cached in mTrackers under APP_TRACKER and shared by every
 * getDefaultTracker call.
 */
package com.obsalio.bbclearningenglish;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApp extends Application {

    /**
     * Holds the simple name of Application, not of this subclass.
     */
    public static final String TAG = Application.class.getSimpleName();
    public static MyApp instance;

    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    
    @Override
    public void onCreate() {

        // Load the AsyncTask class on the main thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        super.onCreate();

        com.facebook.appevents.AppEventsLogger.activateApp(this);
    }
    

    public MyApp() {
        super();
        instance = this;
    }
    
    public final Tracker getDefaultTracker() {
    	// Locking on this keeps two simultaneous first calls from each creating a tracker.
    	synchronized (this) {
    		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
    			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    			Tracker t = analytics.newTracker();
                 mTrackers.put(TrackerName.APP_TRACKER, t);
    		}
    		return mTrackers.get(TrackerName.APP_TRACKER);
		}
    }
}
