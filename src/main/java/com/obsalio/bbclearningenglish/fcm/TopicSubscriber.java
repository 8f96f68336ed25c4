package com.obsalio.bbclearningenglish.fcm;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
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
		FirebaseInstanceId.getInstance().getToken();

		try {
			// keeps the IOException handler reachable
			if (false) {
				throw new IOException();
			}
			FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
			AppPrefs appPrefs = AppPrefs.getInstance(context);

			// Each category is subscribed or unsubscribed according to isFollowing, so a changed preference
			// takes effect on the next run.
			for (int categoryId : topicIds) {
				if (appPrefs.isFollowing(categoryId)) {
					pubSub.subscribeToTopic(CategoryNames.getCategorySlug(categoryId));
				} else {
					pubSub.unsubscribeFromTopic(CategoryNames.getCategorySlug(categoryId));
				}
			}
			// The "all" topic is requested on every run, whatever the preferences.
			pubSub.subscribeToTopic("all");
		} catch (IOException e) {
			FirebaseCrash.report(e);
		}
	}
}
