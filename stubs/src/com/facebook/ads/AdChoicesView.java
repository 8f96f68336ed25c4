// Stand-in for Facebook Audience Network's AdChoicesView (no registry serves it): a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad) {
        super(context);
    }
}
