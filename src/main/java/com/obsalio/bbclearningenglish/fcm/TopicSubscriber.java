package com.obsalio.bbclearningenglish.fcm;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

import java.io.IOException;

public final class TopicSubscriber {

	/**
	 * Category ids visited in this order. A category not listed here is never subscribed or
	 * unsubscribed.
	 */
	private static final int[] topicIds = new int[]{0, 4, 5, 6, 7, 9, 11, 12, 13, 1};

	public static void subscribeTopics(Context context) {
		FirebaseInstanceId.a().d();

		try {
			// keeps the IOException handler reachable
			if (false) {
				throw new IOException();
			}
			com.google.firebase.messaging.a_2 pubSub = com.google.firebase.messaging.a_2.a();
			AppPrefs appPrefs = AppPrefs.getInstance(context);

			// Each category gets a or b according to isFollowFeature, so a changed preference
			// takes effect on the next run.
			for (int categoryId : topicIds) {
				if (appPrefs.isFollowFeature(categoryId)) {
					pubSub.a(CategoryNames.getCategorySlug(categoryId));
				} else {
					pubSub.b(CategoryNames.getCategorySlug(categoryId));
				}
			}
			// The "all" topic is requested on every run, whatever the preferences.
			pubSub.a("all");
		} catch (IOException e) {
			FirebaseCrash.report(e);
		}
	}
}
