/*
 * Facebook interstitial listener attached by loadInterstitial. Outside pro mode, load errors other
 * than code 1000 switch to loadAdMobInterstitial. Loads and displays go to Analytics, and a
 * display stamps the AppPrefs view time that starts the cooldown.
 */
package com.obsalio.bbclearningenglish.activity;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.obsalio.bbclearningenglish.Analytics;

final class InterstitialAdListener extends AbstractAdListener {
    final AdsActivity activity;

    InterstitialAdListener(AdsActivity adsActivity) {
        activity = adsActivity;
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        super.onError(ad, adError);
        // Fall back to the AdMob interstitial when Facebook fails to load
        new StringBuilder("Ad failed to load, error code=").append(adError.getErrorCode());
        if (!activity.adState.isProMode() && adError.getErrorCode() != 1000) {
            activity.loadAdMobInterstitial();
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        super.onAdLoaded(ad);
        Analytics.sendEvent("fb_ads_inter_loaded", "fb_ads_inter_loaded", "fb_ads_inter_loaded");
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        super.onInterstitialDisplayed(ad);
        Analytics.sendEvent("fb_ads_inter_displayed", "fb_ads_inter_displayed", "fb_ads_inter_displayed");
        // The stamp comes before loadInterstitial, so with ads_cat fb and a positive
        // time_delay_sec that call returns at its cooldown check; with any other ads_cat it loads
        // an AdMob interstitial.
        activity.adState.setTimeViewBefore(System.currentTimeMillis());
        activity.loadInterstitial();
    }
}
