/*
 * Button handler for a flash card dialog that asks the MainActivity passed in to exit the screen
 * and only then dismisses the dialog.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Dialog button listener that leaves the game through MainActivity, then closes the dialog.
 */
public final class FlashCardExitListener implements DialogInterface.OnClickListener {
    /**
     * Kept from construction; onClick reads only the activity.
     */
    final FlashCardFragment fragment;
    final MainActivity mainActivity;

    public FlashCardExitListener(FlashCardFragment flashCardFragment, MainActivity activity) {
        this.fragment = flashCardFragment;
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.mainActivity.exitScreen();
        dialog.dismiss();
    }
}
