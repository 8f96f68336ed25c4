package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Leaves the game through MainActivity and then dismisses the dialog. The MainActivity is fixed at
 * construction.
 */
public final class VocabularyExitListener implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;
    final MainActivity activity;

    public VocabularyExitListener(VocabularyFragment fragment, MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.exitScreen();
        dialog.dismiss();
    }
}
