/*
 * Records a cancel of the changelog dialog as an analytics event, labelled with the dialog's
 * version name.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.Analytics;
/**
 * Cancel of the "what's new" dialog.
 */
public class ChangelogCancelListener implements DialogInterface.OnCancelListener {
    private final ChangelogDialog changelog;

    public ChangelogCancelListener(ChangelogDialog changelog) {
        this.changelog = changelog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The event has category "changelog" and action "cancel".
        Analytics.sendEvent("changelog", "cancel", changelog.getVersionName());
    }
}
