// Stand-in for Play services' Task, under the name the app calls (no registry serves it): complete when made,
// its listener runs on the main thread.
package com.google.android.gms.f;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final boolean successful;

    public e(boolean successful) {
        this.successful = successful;
    }

    /** addOnCompleteListener */
    public e<T> a(Activity activity, final a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }

    /** isSuccessful */
    public boolean b() {
        return successful;
    }
}
