/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with the features the
 * user follows. onConnect reads the instance token, then subscribeTopics walks a fixed list of
 * feature ids, asks SettingPrefs whether each one is followed, and subscribes to or unsubscribes
 * from the topic name CategoryFactory gives for that id. The global topic is subscribed last,
 * whatever the follow settings.
 */
package com.obsalio.bbclearningenglish.fcm;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.manager.factory.CategoryFactory;
import com.obsalio.bbclearningenglish.prefs.SettingPrefs;
import com.obsalio.bbclearningenglish.utils.L;

import java.io.IOException;

public class FCMUtils {
    private static final String TAG = "FCM Utils";
    private static final String TOPIC_GLOBAL = "all";
    /**
     * Feature ids checked on each connect, in this order; CategoryFactory maps each id to its
     * topic name.
     */
    private static final int[] LIST_ID_FOLLOW = {0, 4, 5, 6, 7, 9, 11, 12, 13, 1};

    /***
     * Called on connection
     *
     * @param context The context
     */
    public static void onConnect(Context context) {
        L.d(TAG, "InstanceID token: " + FirebaseInstanceId.getInstance().getToken());
        try {
            subscribeTopics(context);
        } catch (IOException e) {
            // The IOException is reported and then swallowed, so onConnect never passes it to its
            // caller.
            FirebaseCrash.report(e);
            L.e(TAG, "Something error occur when subscribe topic");
        }
    }

    /***
     * Subscribe topic base on list category user follow
     *
     * @param context The context
     * @throws IOException exception
     */
    private static void subscribeTopics(Context context) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        SettingPrefs settingPrefs = SettingPrefs.getInstance(context);
        // Every listed id is handled both ways, so a feature the user no longer follows is
        // unsubscribed, not just skipped.
        for (int followId : LIST_ID_FOLLOW) {
            if (settingPrefs.isFollowFeature(followId)) {
                L.i(TAG, "Subscribe : " + CategoryFactory.getTopics(followId));
                pubSub.subscribeToTopic(CategoryFactory.getTopics(followId));
            } else {
                L.i(TAG, "UnSubscribe : " + CategoryFactory.getTopics(followId));
                pubSub.unsubscribeFromTopic(CategoryFactory.getTopics(followId));
            }
        }
        L.i(TAG, "Subscribe : " + TOPIC_GLOBAL);
        // Subscribe global topic
        pubSub.subscribeToTopic(TOPIC_GLOBAL);
    }
}
