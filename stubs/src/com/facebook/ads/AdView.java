// Stand-in for Facebook Audience Network's banner AdView (no registry serves it): a plain view whose
// controller reports loads to the listener.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.internal.AdEvents;
import com.facebook.ads.internal.DisplayAdController;

public class AdView extends FrameLayout implements Ad {
    private DisplayAdController controller;
    private AdListener listener;

    /**
     * Unlike Audience Network, which fetches and shows a banner of adSize here, this stub ignores
     * adSize and draws nothing.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        controller = new DisplayAdController(placementId, false);
        controller.setEvents(new AdEvents() {
            @Override
            public void onLoaded() {
                if (listener != null) listener.onAdLoaded(AdView.this);
            }

            @Override
            public void onError(AdError error) {
                if (listener != null) listener.onError(AdView.this, error);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        if (controller != null) controller.load();
    }

    public void destroy() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        removeAllViews();
    }
}
