// Stand-in for Fabric (no registry serves it): records that it was set up.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Kits are ignored and build drops the debuggable flag, so with starts no kit.
 */
public class Fabric {
    private static Fabric instance;

    public static void with(Fabric fabric) {
        instance = fabric;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static class Builder {
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Crashlytics... kits) {
            return this;
        }

        public Builder debuggable(boolean enabled) {
            debuggable = enabled;
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
