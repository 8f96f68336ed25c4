/*
 * Facebook banner listener created by loadBanner. On a load error it hides the container and,
 * unless pro mode is on or the error code is 1000, loads an AdMob banner into the same container;
 * on success it shows the container, or hides it when pro mode is on.
 */
package com.obsalio.bbclearningenglish.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

final class BannerAdListener implements AdListener {
    final FrameLayout layout;
    final AdsActivity activity;

    BannerAdListener(AdsActivity adsActivity, FrameLayout frameLayout) {
        activity = adsActivity;
        layout = frameLayout;
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        new StringBuilder("Ads Failed to Load, error Code=").append(adError.getErrorCode());
        layout.setVisibility(View.GONE);
        if (!activity.adState.isProMode() && adError.getErrorCode() != 1000) {
            activity.loadAdMobBanner(layout);
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        if (!activity.adState.isProMode()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
