// Stand-in for Facebook Audience Network's internal PlacementType enum (no registry serves it).
package com.facebook.ads.internal.r;

public enum g {
    INTERSTITIAL, BANNER
}
