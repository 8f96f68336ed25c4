package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the launches: init records one, and isFirstLaunch stays true through the first of them.
 */
public final class StartupHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("StartupHelper", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context).edit().putInt("launches", prefs(context).getInt("launches", 0) + 1).apply();
    }

    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getInt("launches", 0) <= 1;
    }
}
