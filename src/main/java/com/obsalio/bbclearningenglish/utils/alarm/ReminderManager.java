/*
 * Reads the reminder settings from Firebase Remote Config when it is built, and schedules or
 * cancels the repeating broadcast that ReminderAlarmReceiver handles. setAlarm and cancelAlarm
 * both build their PendingIntent through createPendingIntent with the same request code, target
 * and action, so a cancel matches what was set. The fired-reminder count lives in a private
 * SharedPreferences file: getAlarmCount reads it and the receiver writes it through
 * getPreferences.
 */
package com.obsalio.bbclearningenglish.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ReminderManager {
    // static values
    public static final String ALARM_ACTION_NAME = "com.scdgroup.intent.action.FIRE_ALARM";

    private static final String PREFS_NAME = "ReminderManager_PREFSNAME";
    static final String PROPERTY_NALARM = "PROPERTY_NALARM";

    /**
     * Must stay the same for setting and cancelling, or the cancel would not match the scheduled
     * alarm.
     */
    private final int REQUEST_CODE = 133828;
    private final int notificationId = 101;

    // runtime values
    public Context context;
    public boolean reminderEnable;
    public int maxAlarmCount, intervalSeconds;

    private ReminderManager(Context context) {
        this.context = context;
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        reminderEnable = mFirebaseRemoteConfig.getBoolean("reminder_enable", "configns:firebase");
        // The Remote Config longs are narrowed to int here. intervalSeconds stays in seconds while
        // setAlarm takes milliseconds, so 3600 here is 3600000 there.
        maxAlarmCount = (int) mFirebaseRemoteConfig.getLong("reminder_max_time", "configns:firebase");
        intervalSeconds = (int) mFirebaseRemoteConfig.getLong("reminder_second", "configns:firebase");
    }

    public int getAlarmCount() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns zero until the receiver has stored a count.
        return prefs.getInt(PROPERTY_NALARM, 0);
    }

    public void cancelAlarm(AlarmManager alarmManager) {
        PendingIntent pendingIntent = createPendingIntent();
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void setAlarm(AlarmManager alarmManager, long triggerAtMillis, long intervalMillis) {
        // RTC does not wake a sleeping device, and the inexact variant lets the system shift and
        // batch deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, createPendingIntent());
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.setAction(ReminderManager.ALARM_ACTION_NAME);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, 0);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    public static ReminderManager create(Context context) {
        return new ReminderManager(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
