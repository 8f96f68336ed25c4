// Stand-in for Google Mobile Ads' MobileAds (no registry serves it).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * show plays no video: it fires opened, started, a reward of fixed type pro_days, then closed at
 * once, and never completed or left-application.
 */
public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
                listener = rewardedVideoAdListener;
            }

            @Override
            public void loadAd(final String adUnitId, AdRequest request) {
                AdLoader.load(adUnitId, new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        if (listener != null) listener.a();
                    }
                }, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) listener.onRewardedVideoAdFailedToLoad(errorCode);
                    }
                });
            }

            @Override
            public void show() {
                if (!loaded || listener == null) return;
                loaded = false;
                listener.b();
                listener.c();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "pro_days";
                    }
                });
                listener.d();
            }
        };
    }
}
