// Stand-in for Facebook Audience Network's banner AdView (no registry serves it): a plain view whose
// controller reports loads to the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.internal.AdEvents;
import com.facebook.ads.internal.a_2;
import com.facebook.ads.internal.r.b;
import com.facebook.ads.internal.r.f;
import com.facebook.ads.internal.r.g;
import com.facebook.ads.internal.r.h;

public class AdView extends FrameLayout implements Ad {
    /** controller */
    public a_2 a;
    /** the view the debug overlay sits on */
    public View b_3;
    /** debug overlay */
    public DebugOverlay c;
    /** loaded once */
    public boolean d_3;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        b_3 = this;
        a = new a_2(context, placementId, h.BANNER, b.BANNER, g.BANNER, f.ADS, true);
        a.a(new AdEvents() {
            @Override
            public void onLoaded() {
                if (listener != null) listener.a(AdView.this);
            }

            @Override
            public void onError(AdError error) {
                if (listener != null) listener.onError(AdView.this, error);
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static class DebugOverlay extends ColorDrawable {
        /** hide */
        public void a() {
        }
    }
}
