/*
 * Forwards app events to two optional sinks, a Google Analytics Tracker and Firebase Analytics,
 * both held in static fields that other code must assign before events are recorded; the log
 * helpers supply a fixed category and pass through sendEvent.
 */
package com.obsalio.bbclearningenglish;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public final class Analytics {

	public static Tracker tracker;
	public static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Each sink has its own null check and try block, so a missing or failing Tracker never stops
	 * the Firebase event from being logged.
	 */
	public static void sendEvent(String category, String action, String label) {
		try {
			if (tracker != null) {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		        builder.set("&ec", category);
		        builder.set("&ea", action);
		        builder.set("&el", label);
		        tracker.send(builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (firebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				bundle.putString("action", action);
				bundle.putString("label", label);
				// Firebase receives the category as the event name, with action and label as
				// bundle parameters.
				firebaseAnalytics.logEvent(category, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logException(Throwable throwable) {
		throwable.printStackTrace();
		FirebaseCrash.report(throwable);
		// Crashlytics gets the throwable only when Fabric is set up.
		if (io.fabric.sdk.android.Fabric.isInitialized())
			com.crashlytics.android.Crashlytics.logException(throwable);
	}
	
	public static void logPlaySong(String label, String action) {
		Analytics.sendEvent("PlaySong", label, action);
	}
	
	public static void logCategoryChoice(String label) {
		Analytics.sendEvent("BBC_English", "chose_category", label);
	}
	
	public static void logCategoryClick(String label) {
		Analytics.sendEvent("Category", "user_click", label);
	}

}
