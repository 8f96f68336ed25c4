/*
 * Relays rewarded-video events from the Google ads SDK to an optional CompletionListener. The a()
 * callback shows the RewardedVideoAd passed to the constructor, and onRewarded calls the
 * listener's onFinish; the load-failure callback and b() through f() do nothing.
 */
package com.obsalio.bbclearningenglish.activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obsalio.bbclearningenglish.callback.CompletionListener;

final class AdMobRewardedListener implements RewardedVideoAdListener {

    final AdsActivity activity;
    final RewardedVideoAd rewardedVideoAd;
    final CompletionListener listener;

    AdMobRewardedListener(AdsActivity adsActivity, RewardedVideoAd rewardedVideo, CompletionListener completionListener) {
        activity = adsActivity;
        rewardedVideoAd = rewardedVideo;
        listener = completionListener;
    }

    @Override
    public final void a() {
        rewardedVideoAd.show();
    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        new StringBuilder("onRewarded:").append(rewardItem.getType());
        // The completion listener may be null; the reward is then accepted with no one notified,
        // so a reward alone never fails here.
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void c() {

    }

    @Override
    public final void d() {

    }

    @Override
    public final void e() {

    }

    @Override
    public final void f() {

    }
}
