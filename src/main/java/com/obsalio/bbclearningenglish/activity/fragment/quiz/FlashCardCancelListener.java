/*
 * Dialog button handler for the flash card screen that only dismisses the dialog.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Dialog button listener that only closes the dialog.
 */
public final class FlashCardCancelListener implements DialogInterface.OnClickListener {
    /**
     * Stored at construction but never read by onClick.
     */
    final FlashCardFragment fragment;

    public FlashCardCancelListener(FlashCardFragment flashCardFragment) {
        this.fragment = flashCardFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
