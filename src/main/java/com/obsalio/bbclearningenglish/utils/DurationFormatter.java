/*
 * Formats a millisecond count as "m:ss", or as "h:m:ss" when there is at least one full hour; only
 * the seconds get a leading zero.
 */
package com.obsalio.bbclearningenglish.utils;

public final class DurationFormatter {
    public static String formatDuration(long millis) {
        int hours = (int) (millis / 3600000);
        int minutes = (int) ((millis % 3600000) / 60000);
        // The remainders remove whole hours and then whole minutes. For example, 3,723,000 ms
        // gives 1, 2 and 3, printed as "1:2:03".
        int seconds = (int) (((millis % 3600000) % 60000) / 1000);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(hours > 0 ? hours + ":" : "");
        stringBuilder.append(minutes);
        stringBuilder.append(":");
        StringBuilder secondsBuilder = new StringBuilder();
        secondsBuilder.append(seconds < 10 ? "0" : "");
        secondsBuilder.append(seconds);
        stringBuilder.append(secondsBuilder.toString());
        return stringBuilder.toString();
    }
}
