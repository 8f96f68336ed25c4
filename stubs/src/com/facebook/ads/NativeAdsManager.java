// Stand-in for Facebook Audience Network's NativeAdsManager (no registry serves it), with the fields the app drives.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.b_2;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    /** the kind of ads asked for */
    public static final b_2.Kind a = b_2.Kind.NATIVE;
    /** context */
    public final Context b_3;
    /** placement id */
    public final String c;
    /** number of ads asked for */
    public final int d_3;
    /** the loaded ads */
    public List<NativeAd> e = new ArrayList<>();
    /** how many ads were handed out */
    public int f_3;
    public Listener g;
    /** loader */
    public b_2 h;
    /** auto-refresh off */
    public boolean i;
    public boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        b_3 = context;
        c = placementId;
        d_3 = count;
    }

    public interface Listener {
        void onAdsLoaded();
    }
}
