// Stand-in for Google Mobile Ads' RewardItem (no registry serves it).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
}
