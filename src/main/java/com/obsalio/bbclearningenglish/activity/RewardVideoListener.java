package com.obsalio.bbclearningenglish.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.callback.CompletionListener;

/**
 * Facebook rewarded video listener. On error it falls back to an AdMob rewarded video that reports
 * to the same CompletionListener.
 */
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
    public final void a() {
        // listener may be null, and then completion is not reported.
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        // Fallback to Admob reward
        new StringBuilder("onError: ").append(adError.j);
        // The AdMob listener calls show() from its a() callback and calls onFinish when the reward
        // arrives.
        String adUnitId = activity.remoteConfig.getString("admob_reward", "configns:firebase");
        com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = MobileAds
                .getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(
                new AdMobRewardedListener(activity, rewardedVideoAd, listener));

        AdRequest.Builder builder = new AdRequest.Builder();
        String[] arrayTestDevices = activity.getResources().getStringArray(R.array.device_admob);
        for (String device : arrayTestDevices) {
            builder.a(device);
        }
        builder.a("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();
        rewardedVideoAd.loadAd(adUnitId, adRequest);
    }

    @Override
    public final void a(Ad ad) {
        // If d_3 is false, AdError.e is sent to listener e and nothing is shown. Otherwise c is
        // shown and d_3 is cleared, so a second call cannot show it again.
        RewardedVideoAd video = rewardedAd;
        if (!video.d_3) {
            if (video.e != null) {
                video.e.onError(video, AdError.e);
            }
            return;
        }
        video.c.d_3 = -1;
        video.c.c();
        video.d_3 = false;
    }
}
