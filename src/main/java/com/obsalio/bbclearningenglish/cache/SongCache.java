/*
 * Stores fetched song lists as JSON in a private SharedPreferences file, one entry per category
 * and year, each with a matching save timestamp. The same file holds the per-category year-list
 * JSON and a playlist guide flag. cacheSongs writes the song lists and getCachedSongs reads them
 * back, and both serialise only @Expose fields with Gson. YearRegistry reads the year-list string,
 * which falls back to the built-in default until setListYearData stores one.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.model.Song;

public class SongCache {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    public static final long UPDATE_PERIOD = 604800000;  //7 days
    private static final String SEPARATE_CODE = "___";
    /**
     * Default year data is a JSON array of objects, each with a numeric category "id" and a "year"
     * string of comma-separated years, newest first. YearRegistry turns each entry into an integer
     * list.
     */
    private String dataYearDefault = "[{\"id\":0,\"year\":\"2018,2017,2016,2015,2014,2013,2012,2011,2010,2009,2008\"},{\"id\":1,\"year\":\"2017,2016\"},{\"id\":3,\"year\":\"2015,2014\"},{\"id\":4,\"year\":\"2018,2017,2016,2015,2014\"},{\"id\":5,\"year\":\"2017,2016,2015,2014\"},{\"id\":6,\"year\":\"2016,2015\"},{\"id\":7,\"year\":\"2018,2017,2016,2015\"},{\"id\":12,\"year\":\"2018,2017,2016\"},{\"id\":13,\"year\":\"2017,2016\"}]";
    private static final String PREF_NAME = "LIST_SONG_PREF_SV3";
    private static SongCache instance;

    private SongCache() {

    }

    public static SongCache getInstance() {
        if (instance == null) {
            instance = new SongCache();
        }
        return instance;
    }

    /**
     * Defaults to true, so the guide shows until setShowGuide(context, false) is stored.
     */
    public boolean isShowGuide(Context context) {
        return getSharedPreferences(context).getBoolean("show_guide_playlist", true);
    }

    public void setShowGuide(Context context, boolean b) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("show_guide_playlist", b);
        editor.apply();
    }

    public String getListYearData(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString("list_year_setting", dataYearDefault);
    }

    public void setListYearData(Context context, String data) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("list_year_setting", data);
        editor.apply();
    }

    /**
     * Reads the entry whose key joins category and year with "___", for example "6___0" for
     * category 6 and year 0. Returns null when nothing is stored or the JSON fails to parse, and a
     * parse failure is reported to AnalyticsSender.
     */
    public static Song[] getCachedSongs(int categoryID, int year, Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String cache = prefs.getString(categoryID + SEPARATE_CODE + year, "");
        Song[] result = null;
        if (cache != null && cache.length() != 0) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            try {
                result = gson.fromJson(cache, Song[].class);
            } catch (Exception e) {
                AnalyticsSender.onException(e);
            }
        }
        return result;
    }

    /**
     * Writes the list and the current time through one editor, so the timestamp that
     * getLatestUpdatedTime reads is saved together with the data. apply() persists asynchronously.
     */
    public static void cacheSongs(int categoryID, int year, Song[] result, Context context) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String data = gson.toJson(result);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(categoryID + SEPARATE_CODE + year, data);
        editor.putLong("latest_update_list_song_" + categoryID + "_" + year, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns -1 when this category and year have never been cached.
     */
    public long getLatestUpdatedTime(int categoryID, int year, Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getLong("latest_update_list_song_" + categoryID + "_" + year, -1);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
