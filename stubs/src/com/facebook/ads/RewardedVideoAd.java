// Stand-in for Facebook Audience Network's RewardedVideoAd (no registry serves it), with the fields the app drives.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.a_2;

public class RewardedVideoAd implements Ad {
    /** context */
    public final Context a;
    /** placement id */
    public final String b;
    /** controller */
    public a_2 c;
    /** loaded */
    public boolean d_3;
    /** listener */
    public RewardedVideoAdListener e;

    public RewardedVideoAd(Context context, String placementId) {
        a = context;
        b = placementId;
    }
}
