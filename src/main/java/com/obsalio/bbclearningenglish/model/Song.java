/*
 * Gson model of one lesson entry: its name, links to audio, page, image and lyrics, a description
 * and a packed vocabulary string. Every Gson built here skips fields without @Expose, so only the
 * annotated fields are read or written. The static parsers log a JsonSyntaxException and return
 * null, and vocStringToObject turns the voc string into Vocabulary items for SongNote.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.obsalio.bbclearningenglish.Analytics;

import java.io.Serializable;
import java.util.ArrayList;

public class Song implements Serializable {

    @Expose
    private String name;
    @Expose
    private String audio_link;
    @Expose
    private String url;
    @Expose
    private String html_link;
    @Expose
    private String voc;
    @Expose
    private String image_link;
    @Expose
    private String lyric_links;
    @Expose
    private String desc;
    @Expose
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
     * Only JsonSyntaxException is caught; malformed JSON is logged and gives null.
     */
    public static Song getSongFromJson(String json) {
        Song song;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            song = gson.fromJson(json, Song.class);
        } catch (JsonSyntaxException e) {
            Analytics.logException(e);
            song = null;
        }

        return song;
    }

    /**
     * Expects a top-level JSON array; a syntax error is logged and returns null rather than an
     * empty array, so callers must check for null.
     */
    public static Song[] getListSongFromJson(String json) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Song[] songs;
        try {
            songs = gson.fromJson(json, Song[].class);
        } catch (JsonSyntaxException e) {
            Analytics.logException(e);
            songs = null;
        }

        return songs;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    public static String toJsonString(Song[] songs) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(songs);
    }

    public static ArrayList<SongNote.Vocabulary> vocStringToObject(String vocabulary) {
        ArrayList<SongNote.Vocabulary> output = new ArrayList<>();
        // Null, or six characters or fewer, can't hold a pair once three are cut from each end, so
        // an empty list comes back.
        if (vocabulary == null || vocabulary.length() <= 6) return output;
        // For a value shaped like [('cat','pet'),('dog','animal')], cutting three characters from
        // each end leaves cat','pet'),('dog','animal, which splits on '),(' into cat','pet and
        // dog','animal; each then splits on ',' into word and definition.
        String[] words = vocabulary.substring(3, vocabulary.length() - 3).split("'\\),\\('");
        for (String word : words) {
            String[] defs = word.split("','");
            // Pieces without a ',' separator are skipped and parts past the second are ignored;
            // every item starts with isNote false.
            if (defs.length < 2) continue;
            SongNote.Vocabulary model = new SongNote.Vocabulary(defs[0], defs[1], false);
            output.add(model);
        }

        return output;
    }
}
