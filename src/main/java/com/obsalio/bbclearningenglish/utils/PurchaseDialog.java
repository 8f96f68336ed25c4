/*
 * Counts app launches and records a first-launch date in the "PurchaseThisApp" shared preferences.
 * It shows a purchase prompt once either limit in PurchaseConfig is reached, unless the user has
 * opted out. recordLaunch must run before showPurchaseDialog, because the dialog checks only the
 * static copies that recordLaunch loads. Until then those copies hold zero launches, no opt-out
 * and the class-load time. The dialog's buttons write back to the same preferences: accepting or
 * declining sets the opt-out flag, and any cancel erases the counters so counting starts over.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.obsalio.bbclearningenglish.R;

import java.util.Date;

public class PurchaseDialog {
    private static final String LOG_TAG = "j";
    private static int launchTimes;
    private static boolean optedOut;
    private static Date installDate = new Date();
    private static PurchaseConfig config = new PurchaseConfig();

    public interface PurchaseCallback {
        void onAccepted();
    }

    /**
     * A zero title or message resource id means the built-in string is used instead.
     */
    public static final class PurchaseConfig {
        int messageResId;
        int maxLaunches;
        int titleResId;
        int trialDays;

        private PurchaseConfig(byte ignored) {
            this.titleResId = 0;
            this.messageResId = 0;
            // Defaults: prompt after five days, or from the second launch on.
            this.trialDays = 5;
            this.maxLaunches = 2;
        }

        public PurchaseConfig() {
            this((byte) 0);
        }
    }

    public static void recordLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PurchaseThisApp", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A stored date of zero means no launch has been recorded yet, so the current time becomes
        // the install date.
        if (sharedPreferences.getLong("purchase_install_date", 0) == 0) {
            Date date = new Date();
            edit.putLong("purchase_install_date", date.getTime());
            new StringBuilder("First install: ").append(date.toString());
        }
        edit.putInt("purchase_launch_times", sharedPreferences.getInt("purchase_launch_times", 0) + 1);
        edit.apply();
        // apply updates the in-memory preferences at once, so these reads already see the new
        // count and date.
        installDate = new Date(sharedPreferences.getLong("purchase_install_date", 0));
        launchTimes = sharedPreferences.getInt("purchase_launch_times", 0);
        optedOut = sharedPreferences.getBoolean("purchase_opt_out", false);
        sharedPreferences = context.getSharedPreferences("PurchaseThisApp", 0);
        new StringBuilder("Install Date: ").append(new Date(sharedPreferences.getLong("purchase_install_date", 0)));
        new StringBuilder("Launch Times: ").append(sharedPreferences.getInt("purchase_launch_times", 0));
        new StringBuilder("Opt out: ").append(sharedPreferences.getBoolean("purchase_opt_out", false));
    }

    public static boolean showPurchaseDialog(final Context context, final PurchaseCallback purchaseCallback) {
        boolean shown = true;
        // With the defaults the time window is 5*24*60*60*1000 = 432,000,000 ms, and the second
        // recorded launch also triggers the prompt. The opt-out flag is read from the static copy,
        // so a choice made in the dialog takes effect only after the next recordLaunch.
        if (!optedOut ? launchTimes >= config.maxLaunches || new Date().getTime() - installDate.getTime() >= ((long) (((config.trialDays * 24) * 60) * 60)) * 1000 : false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            int titleResId = config.titleResId != 0 ? config.titleResId : R.string.purchase_dialog_title;
            int messageResId = config.messageResId != 0 ? config.messageResId : R.string.purchase_dialog_message;
            builder.setTitle(titleResId);
            builder.setMessage(messageResId);
            builder.setPositiveButton(R.string.purchase_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    purchaseCallback.onAccepted();
                    // Opt-out is stored after the callback runs. The positive button dismisses
                    // without cancelling, so the counters are kept.
                    setOptOut(context);
                }
            });
            builder.setNeutralButton(R.string.purchase_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(R.string.purchase_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // cancel fires the cancel listener below, so declining both clears the
                    // counters and opts out.
                    dialogInterface.cancel();
                    setOptOut(context);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    // Removing both keys makes the next recordLaunch treat that launch as the
                    // first, with a new install date and a count of one.
                    clearLaunchData(context);
                }
            });
            builder.create().show();
        } else {
            shown = false;
        }
        return shown;
    }

    private static void setOptOut(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("PurchaseThisApp", 0).edit();
        edit.putBoolean("purchase_opt_out", true);
        edit.apply();
    }

    private static void clearLaunchData(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("PurchaseThisApp", 0).edit();
        edit.remove("purchase_install_date");
        edit.remove("purchase_launch_times");
        edit.apply();
    }
}
