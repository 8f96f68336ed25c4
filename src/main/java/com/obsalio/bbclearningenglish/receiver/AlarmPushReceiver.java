/*
 * Turns a broadcast carrying type, title and content extras into a status-bar notification that
 * opens MainActivity when tapped. For the new_lesson type it reads feature_id from the JSON config
 * extra and passes it to MainActivity. The same number also serves as the pending-intent request
 * code and the notification id, so each feature gets its own notification, while every other type
 * opens MainActivity under id 0.
 */
package com.obsalio.bbclearningenglish.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast must carry an extras bundle, since it is read without a check; type, title
        // and content may each be absent.
        Bundle extras = intent.getExtras();
        String type = extras.getString("type");
        String title = extras.getString("title");
        String content = extras.getString("content");

        // Stays 0 unless a new_lesson config yields feature_id; because it doubles as the
        // notification id, all other alerts share id 0 and replace one another.
        int requestCode = 0;
        Intent actionIntent;
        if (StringUtils.isBlank(type)) {
            actionIntent = new Intent(context, MainActivity.class);
        } else if (type.equalsIgnoreCase("new_lesson")) {
            actionIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP reuses a MainActivity already in the task and finishes the activities
            // above it.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("type_notify", 1000);
            try {
                // If config is missing, does not parse or lacks feature_id, the exception is only
                // logged and the notification still opens MainActivity with type_notify 1000 alone.
                String config = extras.getString("config", "{}");
                JSONObject json = new JSONObject(config);
                requestCode = json.getInt("feature_id");
                bundle.putInt("feature_id", requestCode);
            } catch (JSONException e) {
                Analytics.logException(e);
            }
            actionIntent.putExtras(bundle);
        } else {
            actionIntent = new Intent(context, MainActivity.class);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a live PendingIntent with the same request
        // code, so a later alert for feature 7 carries its own fresh bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)//delete icon notification when clicked
                .setSound(alarmSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With feature_id 7, both the request code and the id are 7, so a repeat alert for that
        // feature replaces the earlier one.
        notificationManager.notify(requestCode, builder.build());
    }
}
