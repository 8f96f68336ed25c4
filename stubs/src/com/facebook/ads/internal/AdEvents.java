// Stand-in for Facebook Audience Network's internal controller events (no registry serves it).
package com.facebook.ads.internal;

import com.facebook.ads.AdError;

public interface AdEvents {
    void onLoaded();

    void onError(AdError error);

    void onShown();

    void onDismissed();

    void onCompleted();
}
