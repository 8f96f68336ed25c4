/*
 * Maps integer category IDs to display titles, URL-style slugs and difficulty levels through
 * static switch lookups, and keeps one shared "force update" slot that names a single category.
 * Lesson categories use IDs 0 to 13 and app menu entries use IDs from 9989 to 9999. Each lookup
 * falls back to a default for IDs it does not list. The slot is set, checked and cleared through
 * the shared instance. The year-aware check also asks YearRegistry, so for a flagged category only
 * the first listed year counts as forced.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;

import java.util.ArrayList;

public class CategoryNames {
    /**
     * Lesson category IDs. The trailing numbers on several of them match the level that getLevel
     * returns for that ID.
     */
    public static final int ENATWORK_CATEGORY_ID = 1;// level 1
    public static final int EXPRESSEN_CATEGORY_ID = 2;// level 0
    public static final int WITN_CATEGORY_ID = 3;
    public static final int THEENWESPEAK_CATEGORY_ID = 4; // 1
    public static final int DRAMA_CATEGORY_ID = 5;
    public static final int NEWSREPORT_CATEGORY_ID = 6;  // 0
    public static final int LINGOHACK_CATEGORY_ID = 7; // 1
    public static final int PRONUNCIATION_CATEGORY_ID = 8; // 2
    public static final int SIXGRAMMAR_CATEGORY_ID = 9; // 2
    public static final int ENCONVERSATION_CATEGORY_ID = 10; // 0
    public static final int SIXVOCAL_CATEGORY_ID = 11; // 2
    public static final int NEWS_REVIEW_ID = 12; // 2
    public static final int ENGLISH_UNIVERSITY_ID = 13; // 1
    /**
     * Holds the same value as ENGLISH_UNIVERSITY_ID, the largest lesson ID.
     */
    public static final int N_LESSON_CATEGORY = 13;
    /**
     * IDs from 9989 upward name menu entries rather than lessons. getCategoryName gives each one a
     * title, while both slug methods return "global" for them.
     */
    public static final int VOC_QUIZ_CATEGORY_ID = 9992;
    public static final int PURCHASE_ADS = 9990;
    public static final int DOWNLOAD_CATEGORY_ID = 9991;
    public static final int SETTING_CATEGORY_ID = 9994;
    public static final int FLASH_CARD_GAME_ID = 9995;
    public static final int MOREAPP_CATEGORY_ID = 9996;
    public static final int FAQ_CATEGORY_ID = 9997;
    public static final int RATEME_CATEGORY_ID = 9998;
    public static final int PLAYLIST_CATEGORY_ID = 9999;
    public static final int CHAT_CATEGORY_ID = 9993;
    public static final int FOLLOW_US_ID = 9989;
    public static final int SIXMINUTES_CATEGORY_ID = 0;
    /**
     * Marks that no category is flagged. It lies outside both ID ranges, so no real category
     * compares equal to it.
     */
    private static final int NO_CATEGORY_ID = -100;
    /**
     * Only one category can be flagged at a time, so setting a new ID replaces the previous one.
     */
    public int selectedCategory = NO_CATEGORY_ID;

    /**
     * Returns the slug for a lesson category, or "global" for any ID not listed. For example, 9
     * gives "6minG", while 2, 3, 8, 10 and every menu ID give "global".
     */
    public static String getCategorySlug(int categoryID) {
        String topic = "global";
        switch (categoryID) {
            case SIXMINUTES_CATEGORY_ID:
                topic = "6minE";
                break;
            case ENATWORK_CATEGORY_ID:
                topic = "enatwork";
                break;
            case THEENWESPEAK_CATEGORY_ID:
                topic = "tews";
                break;
            case NEWSREPORT_CATEGORY_ID:
                topic = "news-report";
                break;
            case DRAMA_CATEGORY_ID:
                topic = "drama";
                break;
            case LINGOHACK_CATEGORY_ID:
                topic = "lingohack";
                break;
            case NEWS_REVIEW_ID:
                topic = "news-review";
                break;
            case ENGLISH_UNIVERSITY_ID:
                topic = "enatuni";
                break;
            case SIXVOCAL_CATEGORY_ID:
                topic = "6minV";
                break;
            case SIXGRAMMAR_CATEGORY_ID:
                topic = "6minG";
                break;
        }
        return topic;
    }
    /**
     * Starts from "6 Minute English", so an unlisted ID, including the sentinel -100, returns the
     * same title as ID 0.
     */
    public static String getCategoryName(int categoryID) {
        String title = "6 Minute English";
        switch (categoryID) {
            case SIXMINUTES_CATEGORY_ID:
                title = "6 Minute English";
                break;
            case SIXVOCAL_CATEGORY_ID:
                title = "6 Minute Vocabulary";
                break;
            case SIXGRAMMAR_CATEGORY_ID:
                title = "6 Minute Grammar";
                break;
            case PRONUNCIATION_CATEGORY_ID:
                title = "Pronunciation";
                break;
            case ENATWORK_CATEGORY_ID:
                title = "English at Work";
                break;
            case EXPRESSEN_CATEGORY_ID:
                title = "Express English";
                break;
            case THEENWESPEAK_CATEGORY_ID:
                title = "The English We Speak";
                break;
            case ENCONVERSATION_CATEGORY_ID:
                title = "English Conversation";
                break;
            case LINGOHACK_CATEGORY_ID:
                title = "LingoHack";
                break;
            case WITN_CATEGORY_ID:
                title = "Words in the News";
                break;
            case NEWS_REVIEW_ID:
                title = "News Review";
                break;
            case NEWSREPORT_CATEGORY_ID:
                title = "News Report";
                break;
            case DRAMA_CATEGORY_ID:
                title = "Drama";
                break;
            case ENGLISH_UNIVERSITY_ID:
                title = "English University";
                break;
            case DOWNLOAD_CATEGORY_ID:
                title = "Downloaded";
                break;
            case PLAYLIST_CATEGORY_ID:
                title = "My Playlist";
                break;
            case FLASH_CARD_GAME_ID:
                title = "Flash Card";
                break;
            case PURCHASE_ADS:
                title = "Remove Ads";
                break;
            case SETTING_CATEGORY_ID:
                title = "Setting";
                break;
            case FAQ_CATEGORY_ID:
                title = "FAQ";
                break;
            case MOREAPP_CATEGORY_ID:
                title = "More English Apps";
                break;
            case RATEME_CATEGORY_ID:
                title = "Rate me 5-stars";
                break;
            case VOC_QUIZ_CATEGORY_ID:
                title = "Vocabulary Quiz";
                break;
            case FOLLOW_US_ID:
                title = "Follow us";
                break;
            case CHAT_CATEGORY_ID:
                title = "English Chat";
                break;
        }
        return title;
    }

    private static CategoryNames instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * every caller shares the force-update slot.
     */
    public static CategoryNames getInstance() {
        if (instance == null)
            instance = new CategoryNames();
        return instance;
    }

    /**
     * Flags categoryID, overwriting whichever category was flagged before.
     */
    public void setForceUpdate(int categoryID) {
        selectedCategory = categoryID;
    }

    /**
     * Clears the slot only while it still holds categoryID. For example, after setForceUpdate(4),
     * calling unsetForceUpdate(6) leaves 4 flagged.
     */
    public void unsetForceUpdate(int categoryID) {
        if (selectedCategory == categoryID)
            selectedCategory = NO_CATEGORY_ID;
    }


    public boolean isForceUpdate(int categoryID) {
        return selectedCategory == categoryID;
    }

    /**
     * Returns true only when categoryID is flagged and either YearRegistry has no years for it or
     * the year equals the first one listed. The first entry follows the order of the stored
     * comma-separated year string. For a category missing from the year data, getYearsFor returns
     * a list holding only 0, so with the default data category 2 counts as forced only for year 0.
     */
    public boolean isForceUpdate(Context context, int categoryID, int year) {
        if (selectedCategory == categoryID) {
            YearRegistry yearRegistry = YearRegistry.getInstance();
            ArrayList<Integer> list = yearRegistry.getYearsFor(categoryID);
            if (list == null || list.isEmpty())
                return true;
            if (year == list.get(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as getCategorySlug except that IDs 1 and 13 map to "global" here.
     */
    public static String getCategorySlugShort(int categoryID) {
        String topic = "global";
        switch (categoryID) {
            case SIXMINUTES_CATEGORY_ID:
                topic = "6minE";
                break;
            case SIXVOCAL_CATEGORY_ID:
                topic = "6minV";
                break;
            case SIXGRAMMAR_CATEGORY_ID:
                topic = "6minG";
                break;
             case THEENWESPEAK_CATEGORY_ID:
                topic = "tews";
                break;
            case NEWSREPORT_CATEGORY_ID:
                topic = "news-report";
                break;
            case DRAMA_CATEGORY_ID:
                topic = "drama";
                break;
            case LINGOHACK_CATEGORY_ID:
                topic = "lingohack";
                break;
            case NEWS_REVIEW_ID:
                topic = "news-review";
                break;
        }
        return topic;
    }

    /**
     * Defaults to level 2, so only the eight IDs listed below get another value. IDs 2, 6 and 10
     * give 0, and IDs 1, 3, 4, 7 and 13 give 1. Every other ID, menu IDs included, gives 2.
     */
    public static int getLevel(int categoryID) {
        int levelID = 2;
        switch (categoryID) {
            case EXPRESSEN_CATEGORY_ID:
            case NEWSREPORT_CATEGORY_ID:
            case ENCONVERSATION_CATEGORY_ID:
                levelID = 0;
                break;
            case ENATWORK_CATEGORY_ID:
            case WITN_CATEGORY_ID:
            case THEENWESPEAK_CATEGORY_ID:
            case LINGOHACK_CATEGORY_ID:
            case ENGLISH_UNIVERSITY_ID:
                levelID = 1;
                break;
        }
        return levelID;
    }
}
