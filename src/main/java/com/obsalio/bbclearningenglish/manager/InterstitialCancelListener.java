package com.obsalio.bbclearningenglish.manager;

import android.content.DialogInterface;

/**
 * Reports a cancelled dialog as a dismissal with the current ad's pid. The dialog is already
 * closing, so it is not dismissed here.
 */
public final class InterstitialCancelListener implements DialogInterface.OnCancelListener {
    final InterstitialAds ads;
    final InterstitialAds.InterstitialListener listener;

    public InterstitialCancelListener(InterstitialAds ads2, InterstitialAds.InterstitialListener listener2) {
        this.ads = ads2;
        this.listener = listener2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.listener.onDismiss(this.ads.interstitial.pid);
    }
}
