/*
 * Lazily builds one shared Gson that reads and writes only fields annotated with @Expose.
 */
package com.obsalio.bbclearningenglish.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHolder {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson;
    }
}
