// Stand-in for Facebook Audience Network's internal controller events (no registry serves it); an ad overrides
// the ones it passes on.
package com.facebook.ads.internal;

import com.facebook.ads.AdError;

public interface AdEvents {
    void onLoaded();

    void onError(AdError error);

    default void onShown() {
    }

    default void onDismissed() {
    }

    default void onCompleted() {
    }
}
