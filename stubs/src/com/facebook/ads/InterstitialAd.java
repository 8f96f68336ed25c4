// Stand-in for Facebook Audience Network's InterstitialAd (no registry serves it), with the fields the app drives.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.a_2;
import com.facebook.ads.internal.r.f;

public class InterstitialAd implements Ad {
    public static final f a = f.ADS;
    /** context */
    public final Context b;
    /** placement id */
    public final String c;
    /** controller */
    public a_2 d_3;
    /** loaded */
    public boolean e;
    /** showing */
    public boolean f_3;
    /** listener */
    public AbstractAdListener g;

    public InterstitialAd(Context context, String placementId) {
        b = context;
        c = placementId;
    }
}
