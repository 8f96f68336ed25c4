// Stand-in for Facebook Audience Network's native-ads loader (no registry serves it). A load is answered on the
// main thread with the number of ads asked for, for a placement id of the network's form (digits_digits).
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.facebook.ads.internal.r.h;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** auto-refresh on */
    public boolean a = true;
    public final Handler b_3 = new Handler(Looper.getMainLooper());
    /** the refresh task */
    public final Runnable c_3 = new Runnable() {
        @Override
        public void run() {
            a();
        }
    };
    public Listener d_3;
    private final String placementId;
    private final int count;
    private boolean released;

    public b_2(Context context, String placementId, h template, Kind kind, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    /** load */
    public void a() {
        b_3.post(new Runnable() {
            @Override
            public void run() {
                if (released || d_3 == null || !a_2.isValidPlacement(placementId)) return;
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) ads.add(new NativeAd(placementId, i));
                d_3.onAdsLoaded(ads);
            }
        });
    }

    /** release */
    public void b() {
        released = true;
        b_3.removeCallbacks(c_3);
    }

    public enum Kind {
        NATIVE
    }

    public interface Listener {
        void onAdsLoaded(List<NativeAd> ads);
    }
}
