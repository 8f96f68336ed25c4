/*
 * Handles the dialog's decline button: it closes the dialog and reports a dismissal with the
 * current interstitial's pid, the same callback a cancel gives.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.view.View;

public final class InterstitialNoListener implements View.OnClickListener {
    final InterstitialAds ads;
    final Dialog dialog;
    final InterstitialAds.InterstitialListener listener;

    public InterstitialNoListener(InterstitialAds ads, Dialog dialog, InterstitialAds.InterstitialListener listener) {
        this.ads = ads;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before the listener hears of it.
        this.dialog.dismiss();
        this.listener.onDismiss(this.ads.interstitial.pid);
    }
}
