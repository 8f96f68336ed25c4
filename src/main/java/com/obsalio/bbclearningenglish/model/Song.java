package com.obsalio.bbclearningenglish.model;

import com.google.gson.a.a_2;
import com.google.gson.f;
import com.google.gson.g;
import com.google.gson.r;
import com.obsalio.bbclearningenglish.Analytics;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable with no explicit serialVersionUID, so adding, removing or retyping fields changes
 * the computed id and breaks reading older serialized copies.
 */
public class Song implements Serializable {

    @a_2
    private String name;
    @a_2
    private String audio_link;
    @a_2
    private String url;
    @a_2
    private String html_link;
    @a_2
    private String voc;
    @a_2
    private String image_link;
    @a_2
    private String lyric_links;
    @a_2
    private String desc;
    @a_2
    private String g_html_link;

    public String getName() {
        return name;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml_link() {
        return html_link;
    }

    public String getVoc() {
        return voc;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getLyric_link() {
        return lyric_links;
    }

    public String getDesc() {
        return desc;
    }

    public String getG_html_link() {
        return g_html_link;
    }

    /**
     * A parse failure of type r is logged and null returned, so callers must check for null.
     */
    public static Song getSongFromJson(String json) {
        Song song;
        f gson = new g().a().b();
        try {
            song = gson.a(json, Song.class);
        } catch (r e) {
            Analytics.logException(e);
            song = null;
        }

        return song;
    }

    /**
     * Same contract as getSongFromJson: null on failure, never a partial array.
     */
    public static Song[] getListSongFromJson(String json) {
        f gson = new g().a().b();
        Song[] songs;
        try {
            songs = gson.a(json, Song[].class);
        } catch (r e) {
            Analytics.logException(e);
            songs = null;
        }

        return songs;
    }

    public String toJsonString() {
        f gson = new g().a().b();
        return gson.a(this);
    }

    public static String toJsonString(Song[] songs) {
        f gson = new g().a().b();
        return gson.a(songs);
    }

    /**
     * Expects the form [('w','d'),('w','d')]. Three characters are trimmed at each end, giving
     * w','d'),('w','d, which is split per pair and then on ','. Input of six or fewer characters
     * yields an empty list, and a piece without ',' is skipped.
     */
    public static ArrayList<SongNote.Vocabulary> vocStringToObject(String vocabulary) {
        ArrayList<SongNote.Vocabulary> output = new ArrayList<>();
        if (vocabulary == null || vocabulary.length() <= 6) return output;
        String[] words = vocabulary.substring(3, vocabulary.length() - 3).split("'\\),\\('");
        for (String word : words) {
            String[] defs = word.split("','");
            if (defs.length < 2) continue;
            SongNote.Vocabulary model = new SongNote.Vocabulary(defs[0], defs[1], false);
            output.add(model);
        }

        return output;
    }
}
