// Stand-in for Facebook Audience Network's display-ad controller (no registry serves it). A load is answered on
// the main thread: filled for a placement id of the network's form (digits_digits), no fill otherwise.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.internal.r.b;
import com.facebook.ads.internal.r.f;
import com.facebook.ads.internal.r.g;
import com.facebook.ads.internal.r.h;

import java.util.EnumSet;

public class a_2 {
    private final String placementId;
    private final b adType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEvents events;
    private boolean loaded;
    private boolean destroyed;
    /** auto-refresh wanted */
    public boolean c_3;
    /** the reward amount, -1 for none */
    public int d_3;

    public a_2(Context context, String placementId, h template, b adType, g placementType, f product, boolean ok) {
        this.placementId = placementId;
        this.adType = adType;
    }

    public a_2(Context context, String placementId, h template, b adType, g placementType, f product, boolean ok,
               EnumSet<CacheFlag> cacheFlags) {
        this(context, placementId, template, adType, placementType, product, ok);
    }

    public static boolean isValidPlacement(String placementId) {
        return placementId != null && placementId.matches("\\d+_\\d+");
    }

    public void a(AdEvents adEvents) {
        events = adEvents;
    }

    /** load */
    public void b() {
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

    /** show */
    public void c() {
        if (!loaded || events == null) return;
        loaded = false;
        events.onShown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (events == null) return;
                if (adType == b.REWARDED_VIDEO) events.onCompleted();
                events.onDismissed();
            }
        });
    }

    /** reset before a new load */
    public void e() {
        loaded = false;
    }

    /** destroy */
    public void a(boolean destroy) {
        destroyed = destroy;
        events = null;
    }
}
