// Stand-in for Google Mobile Ads' InterstitialAd (no registry serves it).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * show displays nothing: onAdOpened and onAdClosed fire at once, not when the user dismisses the
 * ad.
 */
public class InterstitialAd {
    private boolean loaded;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdLoader.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
