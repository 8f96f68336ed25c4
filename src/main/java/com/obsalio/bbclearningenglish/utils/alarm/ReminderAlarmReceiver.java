/*
 * Reacts to the reminder alarm broadcast by reading how many reminders have fired, a count
 * ReminderManager keeps in SharedPreferences, and comparing it with the limit from Remote Config.
 * Below the limit it stores the count plus one and posts a notification that opens MainActivity.
 * At or above the limit it cancels the repeating alarm, so later broadcasts stop.
 */
package com.obsalio.bbclearningenglish.utils.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;

public class ReminderAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // Only the action that ReminderManager sets on its PendingIntent is handled, and it is
            // compared without regard to case.
            if (intent.getAction().equalsIgnoreCase(ReminderManager.ALARM_ACTION_NAME)) {
                ReminderManager reminderManager = ReminderManager.create(context);
                // get real alarm count
                int nAlarm = reminderManager.getAlarmCount();
                // With a limit of 3, stored counts 0, 1 and 2 each show a notification and leave 3
                // stored, so the next broadcast cancels instead. A limit of 0 cancels on the first
                // broadcast.
                if (nAlarm < reminderManager.maxAlarmCount) {
                    // also increase counter additional value before firing the alarm
                    SharedPreferences.Editor editor = ReminderManager.getPreferences(context).edit();
                    editor.putInt(ReminderManager.PROPERTY_NALARM, nAlarm + 1);
                    editor.apply();

                    // open activity
                    PendingIntent intentMain = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.app_icon)
                            .setContentTitle("Improve your English skills")
                            .setContentText("Let's listen to English and improve your English!")
                            .setAutoCancel(true)
                            .setContentIntent(intentMain);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Because the id is fixed, each new reminder replaces one that is still
                    // showing.
                    notificationManager.notify(101, mBuilder.build());

                } else {
                    // limit reached: stop the repeating alarm
                    if (reminderManager.context != null) {
                        reminderManager.cancelAlarm(reminderManager.getAlarmManager());
                    }
                }
            }
        }
    }
}
