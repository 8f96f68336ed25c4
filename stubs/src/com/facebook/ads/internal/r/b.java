// Stand-in for Facebook Audience Network's internal AdType enum (no registry serves it).
package com.facebook.ads.internal.r;

public enum b {
    INTERSTITIAL, REWARDED_VIDEO, BANNER, NATIVE
}
