/*
 * Parses the year-list JSON from SongCache into a map from category ID to the integer years listed
 * for it. Parsing happens once, when the shared instance is first requested. The instance lasts
 * for the process, so it does not see later changes to the stored year data.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import com.obsalio.bbclearningenglish.MyApp;

import com.obsalio.bbclearningenglish.AnalyticsSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YearRegistry {
    private static YearRegistry instance;
    private Map<Integer, ArrayList<Integer>> listYearData = new HashMap<>();

    public static YearRegistry getInstance() {
        if (instance == null)
            instance = new YearRegistry(MyApp.instance);
        return instance;
    }

    /**
     * Each "year" string is split on commas and its parts are parsed in order, skipping any part
     * that is not an integer, so "5,x,3" gives [5, 3]. A JSON error stops the loop but keeps the
     * entries already read.
     */
    private YearRegistry(Context context) {
        SongCache songFactory = SongCache.getInstance();
        String listYearJson = songFactory.getListYearData(context);
        JSONArray json;

        try {
            json = new JSONArray(listYearJson);
            int len = json.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String[] years = jsonObject.getString("year").split(",");
                ArrayList<Integer> listYear = new ArrayList<>();
                for (String year : years) {
                    try {
                        listYear.add(Integer.parseInt(year));
                    } catch (NumberFormatException e) {
                    }
                }
                listYearData.put(id, listYear);
            }


        } catch (Exception e) {

            AnalyticsSender.onException(e);
        }

    }

    /**
     * For an unknown ID, returns a new list holding only 0. For a known ID, returns the stored
     * list itself, which is empty if none of its parts parsed.
     */
    public ArrayList<Integer> getYearsFor(int categoryID) {
        if (listYearData.containsKey(categoryID))
            return listYearData.get(categoryID);
        ArrayList<Integer> noYear = new ArrayList<>();
        noYear.add(0);
        return noYear;
    }
}
