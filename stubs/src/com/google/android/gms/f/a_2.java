// Stand-in for Play services' OnCompleteListener, under the name the app calls (no registry serves it).
package com.google.android.gms.f;

public interface a_2<T> {
    /** onComplete */
    void a(e<T> task);
}
