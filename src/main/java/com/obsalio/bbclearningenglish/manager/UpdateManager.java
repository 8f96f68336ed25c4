/*
 * Uses a remotely supplied UpdateSetting to decide whether to ask the user to switch to another
 * app package or to update this one, and shows that prompt as an AlertDialog. updateSetting must
 * be supplied before checkAndShowUpdateDialog is called. The switch prompt takes priority, and
 * when it shows, the update check is skipped. A non-forced prompt of each kind shows at most once
 * per singleton. A forced prompt shows on every qualifying check, cannot be dismissed, and quits
 * the app from its negative button.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.model.config.UpdateSetting;
import com.obsalio.bbclearningenglish.utils.AndroidUtils;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    private static UpdateManager instance;
    /**
     * The is* methods compare its flags with 1, so any other value counts as off.
     */
    UpdateSetting updateSetting;
    /**
     * Replaced on every getInstance call, so the store links and quitApplication use whichever
     * context was passed last.
     */
    Context context;
    /**
     * Once-per-instance guards for the non-forced dialogs, and nothing resets them.
     */
    private boolean isShowedUpdateDialog = false;
    private boolean isShowedSwitchAppDialog = false;

    private UpdateManager(Context c) {
        context = c;
    }

    public void updateSetting(UpdateSetting updateSetting) {
        this.updateSetting = updateSetting;
    }

    private void setContext(Context c) {
        context = c;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null)
            instance = new UpdateManager(context);
        else
            instance.setContext(context);
        return instance;
    }

    /**
     * Does nothing when no setting has been given. Otherwise, if switching is enabled and the
     * configured package differs from this app's, it shows the switch dialog and returns. Only
     * then does it consider the update dialog, which shows when updating is enabled and the
     * installed version code is below update_version.
     */
    public void checkAndShowUpdateDialog(Activity activity) {
        log("checkAndShowUpdateDialog");
        if (updateSetting == null) {
            log("Update Setting is null");
        } else {
            if (isSwitchAppEnable()) {
                log("SwitchAppEnable");
                if (isDiffAppPackage(activity)) {
                    log("Difference Package Name");
                    showSwitchAppDialog(activity, updateSetting.switchApp_title, updateSetting.switchApp_msg, updateSetting.switchApp_package, isForceSwitch());
                    return;
                }
            }
            if (isUpdateEnable()) {
                if (isNewVersion()) {
                    log("New VERSION -> showUpdateDialog");
                    showUpdateDialog(activity, updateSetting.update_title, updateSetting.update_msg, isForceUpdate());
                }
            }
        }
    }

    /**
     * An empty title or message is replaced with a built-in default. The positive button opens the
     * store page for this app's own package. In forced mode the negative button reads "Quit" and
     * the dialog ignores back presses and outside touches.
     */
    private void showUpdateDialog(Activity activity, String title, String msg, final boolean force) {
        if (force || !isShowedUpdateDialog ) {

            if (msg == null || msg.length() == 0)
                msg = "Please update to the latest version.";
            if (title == null || title.length() == 0)
                title = "New Update Available";

            String negativeBtnTxt = "Later";
            if (force)
                negativeBtnTxt = "Quit";

            final String packageName = AndroidUtils.getPackageName(activity);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg).setTitle(title);
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.openStoreWithPackageId(context, packageName, "update");
                }
            });
            builder.setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (force)
                        quitApplication();
                }
            });
            final AlertDialog dialog = builder.create();
            if (force) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
            isShowedUpdateDialog =true;
        }else{
            log("NOT force update switch and Showed before -> don't show.");
        }

    }

    /**
     * Follows the same flow as showUpdateDialog, but the positive button opens the store page for
     * the packageName taken from the setting instead of this app's.
     */
    private void showSwitchAppDialog(Activity activity, String title, String msg, final String packageName, final boolean force) {

        if (force || !isShowedSwitchAppDialog ){
            if (msg == null || msg.length() == 0)
                msg = "Please update to the latest version.";
            if (title == null || title.length() == 0)
                title = "New Update Available";

            String negativeBtnTxt = "Later";
            if (force)
                negativeBtnTxt = "Quit";

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg).setTitle(title);
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.openStoreWithPackageId(context, packageName, "switch_update");
                }
            });
            builder.setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (force)
                        quitApplication();
                }
            });
            final AlertDialog dialog = builder.create();
            if (force) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
            isShowedSwitchAppDialog=true;
        }else{
            log("NOT force switch and Showed before -> don't show.");
        }
    }

    /**
     * These checks read updateSetting without a null test, so updateSetting must be set first.
     */
    public boolean isUpdateEnable() {
        return updateSetting.update_isEnable == 1 ? true : false;
    }

    public boolean isForceUpdate() {
        return updateSetting.update_isForce == 1 ? true : false;
    }

    /**
     * Compares the installed versionCode with update_version. An installed 40 against 41 gives
     * true, while 41 against 41 gives false. A lookup failure is reported and gives false.
     */
    public boolean isNewVersion() {
        boolean result = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (versionCode < updateSetting.update_version)
                result = true;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsSender.onException(e);
        }
        return result;
    }

    public boolean isSwitchAppEnable() {
        return updateSetting.switchApp_isEnable == 1 ? true : false;
    }

    public boolean isForceSwitch() {
        return updateSetting.switchApp_isForce == 1 ? true : false;
    }

    /**
     * Returns true only when switchApp_package is non-empty and differs from the current package,
     * ignoring case. An empty value or an exception gives false, so no switch dialog appears.
     */
    public boolean isDiffAppPackage(Context context) {
        boolean result = false;
        try {
            String pkgInfo = updateSetting.switchApp_package;
            if (pkgInfo != null && pkgInfo.length() != 0) {
                if (!AndroidUtils.getPackageName(context).equalsIgnoreCase(pkgInfo))
                    result = true;
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
        return result;
    }

    /**
     * Kills the current process, reporting any exception, and then starts the home-screen intent
     * through the stored context.
     */
    private void quitApplication() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(startMain);
    }

    /**
     * The body is empty, so messages are discarded.
     */
    private static void log(String message) {
    }

}
