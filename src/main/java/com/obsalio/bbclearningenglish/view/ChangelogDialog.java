package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.obsalio.bbclearningenglish.R;

/**
 * The "what's new" text of this version.
 */
public class ChangelogDialog {
    public final Context context;

    public ChangelogDialog(Context context) {
        this.context = context;
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The change log as HTML; "" when there is nothing to show. */
    public String getChangelogHtml(Resources resources) {
        return resources.getString(R.string.changelog_html);
    }
}
