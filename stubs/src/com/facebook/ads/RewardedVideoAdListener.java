// Stand-in for Facebook Audience Network's RewardedVideoAdListener (no registry serves it).
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    /** onAdLoaded */
    void a(Ad ad);

    /** onRewardedVideoCompleted */
    void a();
}
