/*
 * Handles callbacks for a Facebook rewarded video. A loaded ad is shown at once. A finished video
 * calls onFinish on the completion listener when one is given. An error starts loading an AdMob
 * rewarded video instead, and that ad is given an AdMobRewardedListener built with the same
 * activity and completion listener, so both ad networks end in the same callback.
 */
package com.obsalio.bbclearningenglish.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.callback.CompletionListener;

final class RewardVideoListener implements RewardedVideoAdListener {
    final AdsActivity activity;
    final CompletionListener listener;
    final RewardedVideoAd rewardedAd;

    RewardVideoListener(AdsActivity adsActivity, CompletionListener completionListener, RewardedVideoAd rewardedVideoAd) {
        activity = adsActivity;
        listener = completionListener;
        rewardedAd = rewardedVideoAd;
    }

    @Override
    public final void onRewardedVideoCompleted() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        // Fallback to Admob reward
        new StringBuilder("onError: ").append(adError.getErrorMessage());
        // The AdMob ad unit id is read from the activity's remoteConfig under the key
        // admob_reward.
        String adUnitId = activity.remoteConfig.getString("admob_reward", "configns:firebase");
        com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = MobileAds
                .getRewardedVideoAdInstance(activity);
        // The listener is attached before loadAd is called, so the callbacks for this request
        // reach it.
        rewardedVideoAd.setRewardedVideoAdListener(
                new AdMobRewardedListener(activity, rewardedVideoAd, listener));

        AdRequest.Builder builder = new AdRequest.Builder();
        // Each entry of the device_admob string array becomes a test device, and one fixed id is
        // added after them; an empty array leaves only the fixed id.
        String[] arrayTestDevices = activity.getResources().getStringArray(R.array.device_admob);
        for (String device : arrayTestDevices) {
            builder.addTestDevice(device);
        }
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();
        rewardedVideoAd.loadAd(adUnitId, adRequest);
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // An ad that is not loaded is reported to this listener as an error and nothing is shown.
        // Showing clears the loaded state, so a second call cannot show it again.
        rewardedAd.show();
    }
}
