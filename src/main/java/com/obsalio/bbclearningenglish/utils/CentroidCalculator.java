/*
 * Picks the strongest of eight consecutive three-value groups in an int array and returns the
 * rounded weighted mean index inside it. The nested TypeToken subclass describes int[] for Gson.
 */
package com.obsalio.bbclearningenglish.utils;

import com.google.gson.reflect.TypeToken;

public final class CentroidCalculator {
    /**
     * values needs at least 24 entries. On a tie the earlier group wins, and group 0 is used when
     * no sum is above zero. For example, 1,2,1 at indices 21..23 gives (21+44+23)/4 = 22.
     */
    public static int calculate(int[] values) {
        int[] scores = new int[8];
        for (int s = 0; s < 8; s++) {
            int idx = s * 3;
            scores[s] = values[idx] + values[idx + 1] + values[idx + 2];
        }

        int bestIdx = 0;
        int bestVal = 0;
        for (int s = 0; s < 8; s++) {
            if (bestVal < scores[s]) {
                bestVal = scores[s];
                bestIdx = s;
            }
        }

        int base = bestIdx * 3;
        int centroid = base * values[base]
                + (base + 1) * values[base + 1]
                + (base + 2) * values[base + 2];
        int total = values[base] + values[base + 1] + values[base + 2];

        // Prevents a division by zero when the chosen group sums to zero.
        if (total == 0) {
            return 17;
        }

        // round the weighted average of the strongest group to the nearest index
        double ratio = (float) centroid / total;
        // A fraction above one half rounds up, so 22.75 gives 23. Exactly one half rounds down, so
        // 22.5 gives 22.
        if (ratio - Math.floor(ratio) > 0.5d) {
            return centroid / total + 1;
        }
        return centroid / total;
    }

    public static final class IntArrayType extends TypeToken<int[]> {
    }
}
