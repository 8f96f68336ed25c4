// Stand-in for Facebook Audience Network's display-ad controller (no registry serves it). A load is answered on
// the main thread: filled for a placement id of the network's form (digits_digits), no fill otherwise.
package com.facebook.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;

public class DisplayAdController {
    private final String placementId;
    private final boolean rewarded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEvents events;
    private boolean loaded;
    private boolean destroyed;

    public DisplayAdController(String placementId, boolean rewarded) {
        this.placementId = placementId;
        this.rewarded = rewarded;
    }

    public static boolean isValidPlacement(String placementId) {
        return placementId != null && placementId.matches("\\d+_\\d+");
    }

    public void setEvents(AdEvents adEvents) {
        events = adEvents;
    }

    /**
     * Fill here depends only on the placement id's form, unlike Audience Network, where the
     * network's answer decides; 1001 is its no-fill code.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || events == null) return;
                if (isValidPlacement(placementId)) {
                    loaded = true;
                    events.onLoaded();
                } else {
                    events.onError(new AdError(1001, "No Fill"));
                }
            }
        });
    }

    public void show() {
        if (!loaded || events == null) return;
        loaded = false;
        events.onShown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (events == null) return;
                if (rewarded) events.onCompleted();
                events.onDismissed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        events = null;
    }
}
