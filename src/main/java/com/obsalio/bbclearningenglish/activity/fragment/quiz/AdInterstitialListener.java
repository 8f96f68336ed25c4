package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Loads the activity's interstitial ad and then dismisses the dialog. The MainActivity is fixed at
 * construction.
 */
public final class AdInterstitialListener implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;
    final MainActivity activity;

    public AdInterstitialListener(VocabularyFragment fragment, MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        mainActivity.loadAdMobInterstitial();
        dialog.dismiss();
    }
}
