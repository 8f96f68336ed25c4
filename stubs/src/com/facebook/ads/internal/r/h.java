// Stand-in for Facebook Audience Network's internal template enum (no registry serves it).
package com.facebook.ads.internal.r;

public enum h {
    REWARDED_VIDEO, NATIVE_UNKNOWN, INTERSTITIAL, BANNER
}
