// Stand-in for Facebook Audience Network's internal Product enum (no registry serves it).
package com.facebook.ads.internal.r;

public enum f {
    ADS
}
