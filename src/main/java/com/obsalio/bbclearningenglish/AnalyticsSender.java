/*
 * Sends named events to Google Analytics and Firebase Analytics, and reports caught exceptions to
 * Firebase crash reporting, all through static methods. init stores both backends in static fields
 * shared by the whole process; until it runs, or when either backend is null, track skips that
 * backend without error. The other helpers only fix which arguments become category, action and
 * label before delegating to track.
 */
package com.obsalio.bbclearningenglish;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class AnalyticsSender {

    private static Tracker tracker;
    private static FirebaseAnalytics mFireBaseAnalytics;

    public static void init(Tracker tracker, FirebaseAnalytics mFireBaseAnalytics) {
        AnalyticsSender.tracker = tracker;
        AnalyticsSender.mFireBaseAnalytics = mFireBaseAnalytics;
    }

    public static void trackAppOpen() {
        // The label passed is the literal string null, not a null reference.
        track("AppGlobal", "OpenApp", "null");
    }

    /**
     * Each backend has its own try block, so an exception from one still lets the other receive
     * the event; Firebase gets the category as the event name, with action and label in the
     * bundle.
     */
    public static void track(String category, String action, String label) {
        try {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mFireBaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("label", label);
                mFireBaseAnalytics.logEvent(category, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike track, this does not depend on init having run.
     */
    public static void onException(Throwable e) {
        e.printStackTrace();
        FirebaseCrash.report(e);
    }

    public static void trackPlaySong(String songId, String songName) {
        track("PlaySong", songId, songName);
    }

    public static void trackOpenCategory(String category) {
        track("BBC_English", "chose_category", category);
    }

    public static void clickOpenCategory(String categoryClick) {
        track("Category", "user_click", categoryClick);
    }

    public static void trackRcmApp(String category, String appStore) {
        track("RecommendApp", category, appStore);
    }

}
