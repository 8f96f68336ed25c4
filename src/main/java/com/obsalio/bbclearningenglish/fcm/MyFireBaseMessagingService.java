/*
 * Handles each incoming Firebase data message by its type field. A "new_app" message reads app_id
 * from the config JSON and, unless that package is installed or has been promoted too often, posts
 * a notification that opens its Play Store page. Any other type is forwarded, when notifications
 * are enabled, as extras on a one-shot alarm to AlarmPushReceiver at the user's alarm hour. Every
 * message that isn't a promotion and has a type then reschedules the reminder alarm through
 * ReminderManager.
 */
package com.obsalio.bbclearningenglish.fcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.receiver.AlarmPushReceiver;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

	@Override
	public final void onMessageReceived(RemoteMessage remoteMessage) {
		AppPrefs appPrefs = AppPrefs.getInstance(this);

		// check the payload.
		Map<String, String> data = remoteMessage.getData();
		// Any of these keys may be absent and read as null; only a missing type stops processing.
		String type = data.get("type");
		String title = data.get("title");
		String content = data.get("content");
		String config = data.get("config");

		// A message without a type is logged and dropped, with no notification, no alarm and no
		// reminder update.
		if (type == null) {
			Analytics.logException(new InvalidParameterException("Type is null: " + title));
			return;
		}


		// new app
		if (type.equalsIgnoreCase("new_app")) {
			// A malformed config and one without app_id both raise JSONException, which is logged
			// and ends handling of this message.
			try {
				JSONObject jsonObject = new JSONObject(config);
				String appPackageName = jsonObject.getString("app_id");
				if (AppUtils.isAppInstalled(appPackageName, this)) {
					return;
				}
				int count = appPrefs.getPushCount(appPackageName);
				// Caps promotions per package: a stored count of 3 is raised to 4 and the
				// notification is shown, while 4 or more returns early, so a package whose count
				// starts at 0 gets at most four notifications.
				if (count <= 3) {
					appPrefs.setPushCount(appPackageName, count + 1);
				} else {
					return;
				}

				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source%3Dbbc_android%26utm_medium%3Dpush_notify"));
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);

				Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.mipmap.app_icon)
						.setContentTitle(title)
						.setContentText(content)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

				NotificationManager notificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// The fixed id 100 makes a later promotion replace a still-visible earlier one
				// instead of adding a second notification.
				notificationManager.notify(100, notificationBuilder.build());
			} catch (JSONException e) {
				Analytics.logException(e);
			}
			return;
		}

		// 1. schedule the push alarm
		Bundle extras = new Bundle();
		// The whole payload travels as extras so the receiver gets the same title, content, type
		// and config when the alarm fires.
		extras.putString("title", title);
		extras.putString("content", content);
		extras.putString("type", type);
		extras.putString("config", config);


		// With notifications turned off no push alarm is set, but the reminder is still updated
		// below.
		if (appPrefs.isNotify()) {

			// cancel old notify.
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Extras aren't part of PendingIntent matching, so this bare intent finds the alarm
			// set for an earlier message; cancelling both the alarm and the PendingIntent makes
			// the getBroadcast below build a new one with the new extras instead of returning the
			// old one with stale extras.
			Intent intent = new Intent(this, AlarmPushReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

			intent = new Intent(this, AlarmPushReceiver.class);
			intent.putExtras(extras);
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

			Calendar calendar = Calendar.getInstance();
			Calendar calendarNow = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, AppPrefs.getInstance(this).getAlarmTime());
			// nextInt(59) gives minutes 0 to 58, spreading delivery across the alarm hour; seconds
			// are zeroed and the date stays today.
			calendar.set(Calendar.MINUTE, new Random().nextInt(59));
			calendar.set(Calendar.SECOND, 0);

			long alarmTime = calendar.getTimeInMillis();
			long now = calendarNow.getTimeInMillis();

			alarmManager.cancel(pendingIntent);
			// Only a time more than 120 minutes in the past moves to tomorrow: with alarm hour 8
			// at 11:00, 8:40 is 140 minutes back and fires tomorrow; with hour 10, 10:40 is 20
			// minutes back, stays today, and AlarmManager fires a past trigger at once. RTC
			// doesn't wake a sleeping device.
			if (alarmTime < (now - (120 * 60 * 1000))) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				alarmTime = calendar.getTimeInMillis();
				alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
			} else {
				// schedule the real alarm.
				alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
			}
		}

		// 2. update reminder manager
		updateReminderManager();
	}

	/**
	 * Reschedules the reminder alarm relative to the last app open stored under PROPERTY_LASTOPEN.
	 * Nothing happens when the reminder is disabled; once alarmCount reaches maxAlarmCount the old
	 * schedule is cancelled and nothing new is set. Any exception is printed and swallowed, so it
	 * can't break message handling.
	 */
	private void updateReminderManager() {
		try {
			ReminderManager reminderManager = ReminderManager.create(MyFireBaseMessagingService.this);
			if (!reminderManager.reminderEnable) return;

			AlarmManager alarmManager = reminderManager.getAlarmManager();
			// Cancel other schedules
			reminderManager.cancelAlarm(alarmManager);
			// Get last time open
			long last = ReminderManager.getPreferences(reminderManager.context).getLong("PROPERTY_LASTOPEN", 0L);
			// A missing PROPERTY_LASTOPEN reads as 0, so the elapsed time becomes the whole epoch
			// offset and the first branch below is skipped.
			Calendar lastTimeOpen = Calendar.getInstance();
			lastTimeOpen.setTimeInMillis(last);

			Calendar calendarNow = Calendar.getInstance();
			long now = System.currentTimeMillis();
			calendarNow.setTimeInMillis(now);

			// time elapsed since the last open
			long beforeMidNight = calendarNow.getTimeInMillis() - lastTimeOpen.getTimeInMillis();

			int alarmCount = reminderManager.getAlarmCount();
			// Within one interval after the last open, the first alarm lands one interval after
			// that open: with intervalSeconds 1800 and 600000 ms elapsed, after30M is 1200, so it
			// fires 20 minutes from now, 30 minutes after the open.
			if (beforeMidNight <= reminderManager.intervalSeconds * 1000L && beforeMidNight >= 0 && alarmCount < reminderManager.maxAlarmCount) {
				// schedule the real alarm.
				int after30M = (int) ((reminderManager.intervalSeconds * 1000L - beforeMidNight) / 1000L);
				calendarNow.add(Calendar.SECOND, after30M);
				reminderManager.setAlarm(alarmManager, calendarNow.getTimeInMillis(), reminderManager.intervalSeconds * 1000L);
			} else if (alarmCount < reminderManager.maxAlarmCount) {
				// An older open, or a last-open time in the future, gives a first alarm ten
				// minutes from now with the same interval.
				calendarNow.add(Calendar.MINUTE, 10);
				reminderManager.setAlarm(alarmManager, calendarNow.getTimeInMillis(), reminderManager.intervalSeconds * 1000L);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
