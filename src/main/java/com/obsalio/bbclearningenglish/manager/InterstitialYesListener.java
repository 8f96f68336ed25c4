package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obsalio.bbclearningenglish.utils.AppUtils;

/**
 * Handles the install button. It opens the store page for the current ad, dismisses the dialog,
 * then reports the pid. ads.interstitial must be non-null when clicked.
 */
public final class InterstitialYesListener implements View.OnClickListener {
    final InterstitialAds ads;
    final Context context;
    final Dialog dialog;
    final InterstitialAds.InterstitialListener listener;
    final String tag;

    public InterstitialYesListener(InterstitialAds ads2, Context context2, String tag2, Dialog dialog2, InterstitialAds.InterstitialListener listener2) {
        this.ads = ads2;
        this.context = context2;
        this.tag = tag2;
        this.dialog = dialog2;
        this.listener = listener2;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.openAppPage(this.context, this.ads.interstitial.pid, this.tag);
        this.dialog.dismiss();
        this.listener.onInstall(this.ads.interstitial.pid);
    }
}
