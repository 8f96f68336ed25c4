// Stand-in for Facebook Audience Network's rewarded-video adapter (no registry serves it): passes the
// controller's events to the ad's listener.
package com.facebook.ads;

import com.facebook.ads.internal.AdEvents;

public class RewardedVideoAd$1 implements AdEvents {
    private final RewardedVideoAd ad;

    public RewardedVideoAd$1(RewardedVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        ad.d_3 = true;
        if (ad.e != null) ad.e.a(ad);
    }

    @Override
    public void onError(AdError error) {
        if (ad.e != null) ad.e.onError(ad, error);
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onCompleted() {
        if (ad.e != null) ad.e.a();
    }
}
