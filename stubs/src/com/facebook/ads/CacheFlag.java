// Stand-in for Facebook Audience Network's CacheFlag (no registry serves it).
package com.facebook.ads;

public enum CacheFlag {
    NONE
}
