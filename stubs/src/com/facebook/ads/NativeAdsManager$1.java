// Stand-in for Facebook Audience Network's native-ads adapter (no registry serves it): hands the loaded ads
// to the manager and tells its listener.
package com.facebook.ads;

import com.facebook.ads.internal.b_2;

import java.util.EnumSet;
import java.util.List;

public class NativeAdsManager$1 implements b_2.Listener {
    private final NativeAdsManager manager;

    public NativeAdsManager$1(NativeAdsManager manager, EnumSet<NativeAd.MediaCacheFlag> flags) {
        this.manager = manager;
    }

    @Override
    public void onAdsLoaded(List<NativeAd> ads) {
        manager.e = ads;
        manager.loaded = true;
        if (manager.g != null) manager.g.onAdsLoaded();
    }
}
