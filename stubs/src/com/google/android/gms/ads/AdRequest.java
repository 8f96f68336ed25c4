// Stand-in for Google Mobile Ads' AdRequest (no registry serves it).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Test devices are only stored and change nothing, while the real SDK serves test ads to listed
 * devices.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    static boolean isValidUnit(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String device) {
            testDevices.add(device);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
