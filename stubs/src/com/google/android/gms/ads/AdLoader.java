// Stand-in for Google Mobile Ads' ad loading (no registry serves it): answers on the main thread, filled for an
// ad unit id of the network's form (ca-app-pub-digits/digits), no fill otherwise.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {
    static void load(final String adUnitId, final Runnable loaded, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdRequest.isValidUnit(adUnitId)) {
                    loaded.run();
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
