package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Dialog button listener that leaves the game through MainActivity, then closes the dialog.
 */
public final class FlashCardExitListener implements DialogInterface.OnClickListener {
    final FlashCardFragment val$fragment;
    final MainActivity val$mainActivity;

    public FlashCardExitListener(FlashCardFragment paramFlashCardFragment, MainActivity paramMainActivity) {
        this.val$fragment = paramFlashCardFragment;
        this.val$mainActivity = paramMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.val$mainActivity.exitScreen();
        dialog.dismiss();
    }
}
