/*
 * Reports a cancelled interstitial dialog to the listener as a dismissal, carrying the pid of the
 * current interstitial of ads.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.DialogInterface;

public final class InterstitialCancelListener implements DialogInterface.OnCancelListener {
    final InterstitialAds ads;
    final InterstitialAds.InterstitialListener listener;

    public InterstitialCancelListener(InterstitialAds ads, InterstitialAds.InterstitialListener listener) {
        this.ads = ads;
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The pid is read when the dialog is cancelled, not at construction.
        this.listener.onDismiss(this.ads.interstitial.pid);
    }
}
