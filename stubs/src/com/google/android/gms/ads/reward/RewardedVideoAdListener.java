// Stand-in for Google Mobile Ads' RewardedVideoAdListener (no registry serves it), with the method names the app
// implements.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /** onRewardedVideoAdLoaded */
    void a();

    /** onRewardedVideoAdOpened */
    void b();

    /** onRewardedVideoStarted */
    void c();

    /** onRewardedVideoAdClosed */
    void d();

    /** onRewardedVideoAdLeftApplication */
    void e();

    /** onRewardedVideoCompleted */
    void f();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
