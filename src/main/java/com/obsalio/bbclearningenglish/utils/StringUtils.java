/*
 * True for null, empty or whitespace-only text such as "  \t".
 */
package com.obsalio.bbclearningenglish.utils;

public final class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
