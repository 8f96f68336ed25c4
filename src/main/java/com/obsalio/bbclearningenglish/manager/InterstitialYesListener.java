/*
 * Handles the dialog's accept button: it opens the app page for the current interstitial's pid,
 * passing tag along, closes the dialog and reports onInstall to the listener.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obsalio.bbclearningenglish.utils.AppUtils;

public final class InterstitialYesListener implements View.OnClickListener {
    final InterstitialAds ads;
    final Context context;
    final Dialog dialog;
    final InterstitialAds.InterstitialListener listener;
    final String tag;

    public InterstitialYesListener(InterstitialAds ads, Context context, String tag, Dialog dialog, InterstitialAds.InterstitialListener listener) {
        this.ads = ads;
        this.context = context;
        this.tag = tag;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // The pid is read at click time. onInstall follows straight after the page is opened, so
        // it reports that the page was opened, not that an install finished.
        AppUtils.openAppPage(this.context, this.ads.interstitial.pid, this.tag);
        this.dialog.dismiss();
        this.listener.onInstall(this.ads.interstitial.pid);
    }
}
