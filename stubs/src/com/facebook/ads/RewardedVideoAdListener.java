// Stand-in for Facebook Audience Network's RewardedVideoAdListener (no registry serves it).
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onRewardedVideoCompleted();
}
