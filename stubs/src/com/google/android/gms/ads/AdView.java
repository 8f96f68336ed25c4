// Stand-in for Google Mobile Ads' banner AdView (no registry serves it): a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * No ad is drawn and the size is ignored; loadAd only tells the listener filled or no fill.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    public boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoader.load(adUnitId, new Runnable() {
            @Override
            public void run() {
            }
        }, listener);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        listener = null;
    }
}
