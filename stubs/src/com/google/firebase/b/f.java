// Stand-in for Firebase Remote Config's settings, under the name the app calls (no registry serves it).
package com.google.firebase.b;

public class f {
    /** developer mode */
    public boolean a;

    /** the settings builder */
    public static class a_2 {
        public boolean a;

        /** build */
        public f a() {
            f settings = new f();
            settings.a = a;
            return settings;
        }
    }
}
