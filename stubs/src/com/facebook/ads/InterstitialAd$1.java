// Stand-in for Facebook Audience Network's interstitial adapter (no registry serves it): passes the
// controller's events to the ad and its listener.
package com.facebook.ads;

import com.facebook.ads.internal.AdEvents;

public class InterstitialAd$1 implements AdEvents {
    private final InterstitialAd ad;

    public InterstitialAd$1(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        ad.e = true;
        if (ad.g != null) ad.g.a(ad);
    }

    @Override
    public void onError(AdError error) {
        if (ad.g != null) ad.g.onError(ad, error);
    }

    @Override
    public void onShown() {
        if (ad.g != null) ad.g.b(ad);
    }

    @Override
    public void onDismissed() {
        ad.f_3 = false;
    }

    @Override
    public void onCompleted() {
    }
}
