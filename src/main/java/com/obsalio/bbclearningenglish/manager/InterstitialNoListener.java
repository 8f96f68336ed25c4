package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.view.View;

/**
 * Handles the dismiss button. It closes the dialog first, then reports the current ad's pid, so
 * ads.interstitial must be non-null.
 */
public final class InterstitialNoListener implements View.OnClickListener {
    final InterstitialAds ads;
    final Dialog dialog;
    final InterstitialAds.InterstitialListener listener;

    public InterstitialNoListener(InterstitialAds ads2, Dialog dialog2, InterstitialAds.InterstitialListener listener2) {
        this.ads = ads2;
        this.dialog = dialog2;
        this.listener = listener2;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.listener.onDismiss(this.ads.interstitial.pid);
    }
}
