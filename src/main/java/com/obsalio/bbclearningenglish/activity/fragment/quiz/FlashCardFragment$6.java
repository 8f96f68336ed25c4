package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Dialog button listener that asks MainActivity for an interstitial, then closes the dialog.
 */
public final class FlashCardFragment$6 implements DialogInterface.OnClickListener {
    final FlashCardFragment val$fragment;
    final MainActivity val$mainActivity;

    public FlashCardFragment$6(FlashCardFragment paramFlashCardFragment, MainActivity paramMainActivity) {
        this.val$fragment = paramFlashCardFragment;
        this.val$mainActivity = paramMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.val$mainActivity.loadAdMobInterstitial();
        dialog.dismiss();
    }
}
