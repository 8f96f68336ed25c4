// Stand-in for Facebook Audience Network's AdListener (no registry serves it), with the methods the app implements.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
