/*
 * Splash screen that loads Remote Config defaults from an XML resource, fetches remote values, and
 * reads the update_setting JSON to choose between an update dialog and the next screen. onCreate
 * checks under the read lock whether the stored defaults record matches this resource, parses and
 * registers the defaults if not, and applies settings under the write lock before fetching. Every
 * outcome of the fetch listener, including exceptions, ends in a dialog or in launchNextScreen.
 */
package com.obsalio.bbclearningenglish.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.internal.zzfam;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.appintro.MyIntro;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SplashActivity extends AppCompatActivity {
    FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // The flag is read below as the developer mode; false keeps the 1800-second cache
        // instead of 0.
        settingsBuilder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();

        // Check whether the defaults from this resource are already loaded
        boolean defaultsUpToDate = false;
        // holder is only read here, so the read lock suffices; the write lock is taken further
        // down, where holder is changed.
        remoteConfig.lock.readLock().lock();
        try {
            if (remoteConfig.holder != null && remoteConfig.holder.zzcnn() != null
                    && remoteConfig.holder.zzcnn().get("configns:firebase") != null) {
                zzfam defaultsInfo = (zzfam) remoteConfig.holder.zzcnn().get("configns:firebase");
                // True only when the record stored under configns:firebase names this same XML
                // resource and its zzcnk value equals the holder's current zzcno value; otherwise
                // the defaults are parsed again.
                defaultsUpToDate = R.xml.remote_config_defaults == defaultsInfo.getResourceId()
                        && remoteConfig.holder.zzcno() == defaultsInfo.zzcnk();
            }
        } finally {
            remoteConfig.lock.readLock().unlock();
        }

        if (!defaultsUpToDate) {
            // Read the key/value entries of the defaults XML
            Map<String, Object> defaults = new HashMap<>();
            try {
                XmlResourceParser parser = remoteConfig.context.getResources().getXml(R.xml.remote_config_defaults);
                int eventType = parser.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // Expects entry elements that each hold a key child and a value child; for an
                // entry with key text a and value text b, the text events set key and value and
                // the entry's end tag stores a mapped to b.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = parser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName()) && key != null && value != null) {
                            defaults.put(key, value);
                            key = null;
                            value = null;
                        }
                        // Resetting tagName at every end tag keeps text between elements, such as
                        // whitespace before the next tag, from overwriting key or value.
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT) {
                        if ("key".equals(tagName)) {
                            key = parser.getText();
                        } else if ("value".equals(tagName)) {
                            value = parser.getText();
                        }
                    }
                }
                // The record is written only after the whole document has parsed, so after a parse
                // failure no new record is stored and no defaults are set.
                zzfam defaultsInfo = new zzfam(R.xml.remote_config_defaults, remoteConfig.holder.zzcno());
                remoteConfig.holder.zza("configns:firebase", defaultsInfo);
                remoteConfig.setDefaults(defaults, "configns:firebase");
            } catch (Exception ignored) {
            }
        }

        remoteConfig.lock.writeLock().lock();
        try {
            boolean wasDeveloperMode = remoteConfig.holder.isDeveloperModeEnabled();
            boolean developerMode = configSettings.isDeveloperModeEnabled();
            remoteConfig.holder.zzdd(developerMode);
            // remoteConfig.saveSettings() runs only when the mode actually changes.
            if (wasDeveloperMode != developerMode) {
                remoteConfig.saveSettings();
            }
        } finally {
            remoteConfig.lock.writeLock().unlock();
        }

        // No caching in developer mode, otherwise 1800 seconds
        long cacheExpiration = 1800;

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Passing this activity ties the listener to the activity's lifecycle, so it is removed
        // once the activity stops, for example after onPause has finished it.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed fetch is not activated, so the reads below see previously activated
                // values or the defaults.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }

                // The settings below are read whether task.isSuccessful() was true or not.
                try {
                    final String app_setting = remoteConfig.getString("update_setting", "configns:firebase");
                    // The value must parse as a JSON object; otherwise the constructor throws and
                    // the catch below moves on to launchNextScreen.
                    JSONObject updateInfo = new JSONObject(remoteConfig.getString("update_setting", "configns:firebase"));
                    // JSONObject getters throw when a key is missing or has the wrong type, so
                    // every key read in the chosen branch must be present in the remote value.
                    if (updateInfo.getBoolean("switch_app_enable")) {
                        String updateTitle = updateInfo.getString("switch_app_title");
                        String updateMsg = updateInfo.getString("switch_app_msg");
                        final String packageName = updateInfo.getString("switch_app_package");
                        final boolean forceUpdate = updateInfo.getBoolean("switch_app_force");

                        if (StringUtils.isBlank(updateMsg)) {
                            updateMsg = "Please update to the latest version.";
                        }

                        if (StringUtils.isBlank(updateTitle)) {
                            updateTitle = "New Update Available";
                        }

                        String negative = "Later";
                        // A forced prompt replaces Later with Quit, and its negative button
                        // finishes the activity instead of continuing.
                        if (forceUpdate) {
                            negative = "Quit";
                        }

                        // creating alert dialog
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this);
                        alertBuilder.setMessage(updateMsg).setTitle(updateTitle);

                        alertBuilder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The splash is finished and the page for the remote packageName
                                // is opened with switch_update as the last argument; no next
                                // screen is launched from here.
                                finish();

                                AppUtils.openAppPage(SplashActivity.this, packageName, "switch_update");
                            }
                        });

                        alertBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (forceUpdate) {
                                    finish();
                                } else {
                                    launchNextScreen();
                                }
                            }
                        });

                        AlertDialog alertDialog = alertBuilder.create();
                        // Only a forced prompt blocks back-presses and outside taps.
                        if (forceUpdate) {
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                        }
                        alertDialog.show();
                        // Returning leaves the button handlers as the only path onward, so
                        // launchNextScreen below does not run while the dialog is up.
                        return;

                    } else {
                        // Reached when switch_app_enable is false; update_version is read before
                        // update_enable, so it must exist even when updates are off.
                        int versionCode = updateInfo.getInt("update_version");

                        int appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        // For example, an installed versionCode of 12 with update_version 15 and
                        // update_enable true shows the dialog; with 15 installed, or with
                        // update_enable false, control falls through to launchNextScreen.
                        if (appVersionCode < versionCode && updateInfo.getBoolean("update_enable")) {
                            String updateTitle = updateInfo.getString("update_title");
                            String update_msg = updateInfo.getString("update_msg");
                            final boolean forceUpdate = updateInfo.getBoolean("update_force");

                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(SplashActivity.this);
                            // set title
                            alertDialogBuilder.setTitle(updateTitle);
                            // Unlike the switch dialog, this one is never cancelable, forced or
                            // not.
                            alertDialogBuilder.setCancelable(false);

                            String negative = "Later";
                            if (forceUpdate) {
                                negative = "Quit";
                            }
                            // set dialog message
                            alertDialogBuilder
                                    .setMessage(update_msg)
                                    .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Points at this app's own package and labels the
                                            // request update_ plus the installed version code,
                                            // e.g. update_12; if the lookup fails the code stays
                                            // 0, giving update_0. Unlike the switch dialog, the
                                            // splash is not finished here.
                                            String packageName = getPackageName();
                                            int versionCode = 0;
                                            try {
                                                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }

                                            AppUtils.openAppPage(SplashActivity.this, packageName, "update_" + String.valueOf(versionCode));
                                        }
                                    })
                                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (forceUpdate) {
                                                finish();
                                            } else {
                                                launchNextScreen();
                                            }
                                        }
                                    });

                            alertDialogBuilder.setCancelable(false);

                            // show it
                            alertDialogBuilder.show();

                            return;
                        }
                    }

                    launchNextScreen();
                } catch (Exception e) {
                    // Errors such as a missing JSON key or a failed package lookup are reported to
                    // Firebase Crash, and the user still moves on.
                    e.printStackTrace();
                    FirebaseCrash.report(e);

                    launchNextScreen();
                }
            }
        });
    }

    /**
     * Finishing on pause removes the splash from the back stack once the next screen starts over
     * it, and also ends it if the user leaves during the fetch.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Opens MainActivity when the intro flag from AppPrefs is false and MyIntro otherwise, with a
     * fade transition; it does not finish this activity itself and leaves that to onPause.
     */
    final synchronized void launchNextScreen() {
        if (!AppPrefs.getInstance(this).isViewIntro()) {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent i = new Intent(SplashActivity.this, MyIntro.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

}
