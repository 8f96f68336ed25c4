// Stand-in for Facebook Audience Network's NativeAdsManager (no registry serves it). A load is answered on the
// main thread with the number of ads asked for, for a placement id of the network's form (digits_digits).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.internal.DisplayAdController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAdsManager {
    private final String placementId;
    private final int numAdsRequested;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<NativeAd> nativeAds = new ArrayList<>();
    private int currentAdIndex;
    private Listener listener;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        numAdsRequested = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || !DisplayAdController.isValidPlacement(placementId)) return;
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 0; i < numAdsRequested; i++) ads.add(new NativeAd(placementId, i));
                nativeAds = ads;
                loaded = true;
                listener.onAdsLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getUniqueNativeAdCount() {
        return nativeAds.size();
    }

    /** The loaded ads in turn, a copy once every ad has been handed out; null before any ad has loaded. */
    public NativeAd nextNativeAd() {
        if (nativeAds.size() == 0) {
            return null;
        }
        // The count lives on the shared manager, so every adapter using it advances the same count. With three
        // entries, counts 0 to 2 take them as they are, and count 3 builds a new NativeAd from entry 0.
        int next = currentAdIndex;
        currentAdIndex = next + 1;
        NativeAd ad = nativeAds.get(next % nativeAds.size());
        if (next >= nativeAds.size()) {
            ad = new NativeAd(ad);
        }
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();
    }
}
