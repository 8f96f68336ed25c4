/*
 * Robolectric tests of push messages, reminder alarms and the notifications they post. setUp
 * starts Host, empties the subscribed topic set, clears the follow flag for feature 4, opens
 * MainActivity through StartTest, and keeps the notification manager and the shadow alarm manager.
 * push hands a data map straight to a new messaging service, and alarmFor looks up the alarm aimed
 * at one receiver class. Tests that fire an alarm or a broadcast idle the main looper before
 * reading notifications, because the receivers post their work there.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.fcm.MyFireBaseMessagingService;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.receiver.AlarmPushReceiver;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private MainActivity main;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The topic set is emptied before MainActivity opens, so the topic assertions only see
        // subscriptions made by this launch.
        FirebaseMessaging.getInstance().topics.clear();
        // The first test's topic assertions depend on the follow flags as they stand at launch, so
        // this flag is set before openMain.
        AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFollowing(4, false);
        main = StartTest.openMain();
        notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A null type leaves the "type" key out entirely, while a null config is stored as a null
     * value. The title is fixed at "New lesson" and several tests assert on it. onMessageReceived
     * runs synchronously on a freshly created service.
     */
    private void push(String type, String config) {
        Map<String, String> data = new HashMap<>();
        if (type != null) data.put("type", type);
        data.put("title", "New lesson");
        data.put("content", "Listen now");
        data.put("config", config);
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Returns the first alarm whose PendingIntent carries an explicit component with the
     * receiver's class name. Alarms with implicit intents are skipped. Null means nothing is
     * scheduled for that receiver, which the tests rely on.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    @Test
    public void topicsFollowTheFlagsAndUsageGivesThePreferredHour() throws Exception {
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("6minE"));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("tews"));
        // This is a usage histogram indexed by hour of day: hour 19 has 50 uses, hour 20 has 10,
        // and every other hour has 0. The busiest hour, 19, is the one expected as the alarm time.
        int[] hours = new int[24];
        hours[19] = 50;
        hours[20] = 10;
        AppPrefs prefs = AppPrefs.getInstance(main);
        prefs.setHourStats(new com.google.gson.Gson().toJson(hours));
        // The relaunch is what makes the app read the new stats. The prefs object taken earlier is
        // read only after it.
        StartTest.openMain();
        assertEquals(19, prefs.getAlarmTime());
        assertNotNull(alarmFor(com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver.class));
    }

    @Test
    public void aLessonPushSchedulesTheAlarmWhoseNotificationOpensTheCategory() throws Exception {
        push("new_lesson", "{\"feature_id\":4}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmPushReceiver.class);
        Calendar at = Calendar.getInstance();
        // The alarm's trigger time, converted to local time, must fall in the hour stored as the
        // preferred alarm time.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(AppPrefs.getInstance(main).getAlarmTime(), at.get(Calendar.HOUR_OF_DAY));
        assertNotNull(alarmFor(com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver.class));

        // Sending the PendingIntent delivers the broadcast, and idling lets the receiver post the
        // notification before it is read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("New lesson", shadowOf(shown).getContentTitle());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(1000, open.getIntExtra("type_notify", 0));
        // Recorded requests are cleared here, so the final contains check only sees requests made
        // by the activity opened from the notification.
        Host.start().requests.clear();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Host.settle();
        assertEquals("The English We Speak", StartTest.title(opened));
        assertTrue(Host.start().requests.contains("s1.lesson-server.example/bbc-main/api/lesson/4/2018"));
    }

    @Test
    public void aLessonPushWithoutConfigIsStillShown() throws Exception {
        push("new_lesson", null);
        alarmFor(AlarmPushReceiver.class).operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("New lesson", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
    }

    @Test
    public void pushesWithNotificationsOffOrNoTypeScheduleNothing() throws Exception {
        // With notifications off no alarm is made. After notifications are turned back on, the
        // check still finds nothing, which shows that a push without a type schedules nothing
        // either.
        AppPrefs.getInstance(main).setNotify(false);
        push("new_lesson", "{\"feature_id\":4}");
        assertNull(alarmFor(AlarmPushReceiver.class));
        AppPrefs.getInstance(main).setNotify(true);
        push(null, "{}");
        assertNull(alarmFor(AlarmPushReceiver.class));
    }

    @Test
    public void anAppPushIsShownAtMostFourTimesAndNotForAnInstalledApp() throws Exception {
        // Each round cancels all notifications first, so the count reflects only that round's
        // push. Rounds 0 to 3 expect one notification and round 4 expects none, so the fifth push
        // for the same app is dropped.
        for (int i = 0; i < 5; i++) {
            notifications.cancelAll();
            push("new_app", "{\"app_id\":\"com.example.other\"}");
            assertEquals(i < 4 ? 1 : 0, notifications.getActiveNotifications().length);
            if (i == 0) {
                // The content intent's data string must carry the app id as an "id=" parameter.
                assertTrue(shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent()
                        .getDataString().contains("id=com.example.other"));
            }
        }
        // Once the target package is installed through the shadow package manager, a push for it
        // shows nothing.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(main.getPackageManager()).installPackage(installed);
        notifications.cancelAll();
        push("new_app", "{\"app_id\":\"com.example.installed\"}");
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void remindersAreShownWhileTheCountAllowsAndConnectivityShowsTheAdBar() throws Exception {
        // This explicit intent goes to ReminderAlarmReceiver with the reminder action. Each
        // delivery below is followed by idling the main looper.
        Intent fire = new Intent(ReminderManager.ALARM_ACTION_NAME).setClass(main, com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver.class);
        for (int i = 0; i < 3; i++) {
            main.sendBroadcast(fire);
            ShadowLooper.idleMainLooper();
        }
        // After three deliveries the reminder notification is up and a reminder alarm is still
        // pending. A fourth delivery leaves no reminder alarm scheduled.
        assertEquals("Improve your English skills", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
        assertNotNull(alarmFor(com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver.class));
        main.sendBroadcast(fire);
        ShadowLooper.idleMainLooper();
        assertNull(alarmFor(com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver.class));

        View adBar = main.findViewById(R.id.adsContainer);
        // The ad bar is hidden first, so a VISIBLE result proves the connectivity broadcast showed
        // it. With pro time a minute in the future, the same broadcast leaves it GONE.
        adBar.setVisibility(View.GONE);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, adBar.getVisibility());
        AppPrefs.getInstance(main).setProTime(System.currentTimeMillis() + 60000);
        adBar.setVisibility(View.GONE);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, adBar.getVisibility());
    }
}
