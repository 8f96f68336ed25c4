// Stand-in for Facebook Audience Network's RewardedVideoAd (no registry serves it): its controller answers the
// load and completes the video when it is shown.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.AdEvents;
import com.facebook.ads.internal.DisplayAdController;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private DisplayAdController controller;
    private boolean adLoaded;
    private RewardedVideoAdListener adListener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        try {
            if (controller != null) {
                controller.destroy();
                controller = null;
            }
            adLoaded = false;
            controller = new DisplayAdController(placementId, true);
            controller.setEvents(new AdEvents() {
                @Override
                public void onLoaded() {
                    adLoaded = true;
                    if (adListener != null) adListener.onAdLoaded(RewardedVideoAd.this);
                }

                @Override
                public void onError(AdError error) {
                    if (adListener != null) adListener.onError(RewardedVideoAd.this, error);
                }

                @Override
                public void onCompleted() {
                    if (adListener != null) adListener.onRewardedVideoCompleted();
                }
            });
            controller.load();
        } catch (Exception e) {
            if (adListener != null) {
                adListener.onError(this, AdError.INTERNAL_ERROR);
            }
        }
    }

    public boolean show() {
        if (!adLoaded) {
            if (adListener != null) {
                adListener.onError(this, AdError.INTERNAL_ERROR);
            }
            return false;
        }
        // No video plays, unlike Audience Network: the controller reports completion a main-thread
        // turn later, so the reward comes without any viewing.
        controller.show();
        adLoaded = false;
        return true;
    }
}
