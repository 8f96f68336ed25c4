/*
 * Handles the close button of the what's-new dialog by dismissing it; dismissal then fires any
 * dismiss listener set on that dialog.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

/**
 * Close of the "what's new" dialog.
 */
public class ChangelogCloseListener implements DialogInterface.OnClickListener {
    private final ChangelogDialog changelog;

    public ChangelogCloseListener(ChangelogDialog changelog) {
        this.changelog = changelog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
