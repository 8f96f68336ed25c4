// Stand-in for Facebook Audience Network's InterstitialAd (no registry serves it): its controller answers the load.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.AdEvents;
import com.facebook.ads.internal.DisplayAdController;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private final String placementId;
    private DisplayAdController controller;
    private boolean adLoaded;
    private boolean showing;
    private AbstractAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        adListener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        adLoaded = false;
        if (showing) {
            throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
        }
        destroy();
        controller = new DisplayAdController(placementId, false);
        controller.setEvents(new AdEvents() {
            @Override
            public void onLoaded() {
                adLoaded = true;
                if (adListener != null) adListener.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void onError(AdError error) {
                if (adListener != null) adListener.onError(InterstitialAd.this, error);
            }

            @Override
            public void onShown() {
                if (adListener != null) adListener.onInterstitialDisplayed(InterstitialAd.this);
            }

            @Override
            public void onDismissed() {
                showing = false;
            }
        });
        controller.load();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean show() {
        if (!adLoaded) {
            if (adListener != null) adListener.onError(this, AdError.INTERNAL_ERROR);
            return false;
        }
        // Unlike Audience Network, which opens a full-screen ad, show here draws nothing; the
        // controller only reports shown, then dismissed a main-thread turn later.
        controller.show();
        showing = true;
        adLoaded = false;
        return true;
    }

    public void destroy() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }
}
