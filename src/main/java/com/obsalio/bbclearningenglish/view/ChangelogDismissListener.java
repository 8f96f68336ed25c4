/*
 * Reports an analytics event each time the what's-new dialog goes away, tagged with the app's
 * version name read through the ChangelogDialog it was given.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.Analytics;
/**
 * Dismiss of the "what's new" dialog.
 */
public class ChangelogDismissListener implements DialogInterface.OnDismissListener {
    private final ChangelogDialog changelog;

    public ChangelogDismissListener(ChangelogDialog changelog) {
        this.changelog = changelog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getVersionName returns an empty string when the package lookup fails, so the event is
        // still sent in that case.
        Analytics.sendEvent("changelog", "dismiss", changelog.getVersionName());
    }
}
