// Stand-in for Fabric, under the name the app calls (no registry serves it): records that it was set up.
package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c {
    private static c instance;

    /** Fabric.with */
    public static void a(c fabric) {
        instance = fabric;
    }

    /** Fabric.isInitialized */
    public static boolean c() {
        return instance != null;
    }

    /** Fabric.Builder */
    public static class a_2 {
        public boolean a_5;

        public a_2(Context context) {
        }

        public a_2 a(Crashlytics... kits) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
