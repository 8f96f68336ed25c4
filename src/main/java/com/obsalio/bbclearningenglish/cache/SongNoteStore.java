/*
 * Keeps the user's per-song vocabulary notes in an insertion-ordered map keyed by song URL, loaded
 * once from SharedPreferences when the shared instance is first created. Each change rewrites the
 * whole map as one Gson JSON string under a single key. Before that write, a saved note with no
 * vocabulary marked isNote is dropped from the map. Instance methods that read or change the map
 * are synchronized, except getSongNotes and isHasVoc, which read it directly.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class SongNoteStore {
    private static final String PREF_KEY_NOTE = "NOTE";
    private static final String PREF_NAME = "BBCLE_SONGNOTE";
    private static SongNoteStore instance;
    /**
     * Keys are song URLs. LinkedHashMap keeps notes in the order they were first added, and the
     * saved JSON keeps that order.
     */
    public LinkedHashMap<String, SongNote> notes;


    private SongNoteStore(Context context) {
        notes = loadSongNotes(context);
    }

    /**
     * The context is used only on the first call, to load saved notes. Later calls return the
     * existing instance whatever context they pass.
     */
    public static synchronized SongNoteStore getInstance(Context context) {
        if (instance == null)
            instance = new SongNoteStore(context);
        return instance;
    }

    /**
     * Returns null for a null song, a song without a URL, or a song with no stored note.
     */
    public synchronized SongNote getSongNote(Song song) {
        return (song == null || song.getUrl() == null) ? null : notes.get(song.getUrl());
    }

    /**
     * Puts the note under its song URL and then saves. If none of its vocabularies is marked,
     * saveSongNotes removes it again, so the net effect deletes that song's note.
     */
    public synchronized void setSongNote(Context context, SongNote songNote) {
        if (songNote != null && songNote.getSong() != null) {
            notes.put(songNote.getSong().getUrl(), songNote);
            saveSongNotes(context, songNote);
        }
    }

    /**
     * If songNoteUpdated is null, the map is written as it stands. Otherwise a note with no
     * vocabulary marked isNote is first removed by URL. For example, a note whose three
     * vocabularies all have isNote false is removed and the remaining map is saved.
     */
    public synchronized void saveSongNotes(Context context, @Nullable SongNote songNoteUpdated) {
        if (notes != null) {
            if (songNoteUpdated != null && songNoteUpdated.getVocabularies() != null && songNoteUpdated.getSong() != null && songNoteUpdated.getSong().getUrl() != null) {
                boolean isEmpty = true;
                for (SongNote.Vocabulary v : songNoteUpdated.getVocabularies()) {
                    if (v.isNote) {
                        isEmpty = false;
                        break;
                    }
                }
                if (isEmpty) {
                    notes.remove(songNoteUpdated.getSong().getUrl());
                }
            }
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(PREF_KEY_NOTE, gson.toJson(notes));
            editor.apply();
        }
    }

    /**
     * Returns the live map rather than a copy, so changes a caller makes reach the store and are
     * written on the next save.
     */
    public LinkedHashMap<String, SongNote> getSongNotes() {
        return notes;
    }

    /**
     * Returns an empty map when nothing is saved or the JSON is malformed. The TypeToken makes
     * Gson rebuild a LinkedHashMap with SongNote values.
     */
    private synchronized LinkedHashMap<String, SongNote> loadSongNotes(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = pref.getString(PREF_KEY_NOTE, "");
        if (json.length() > 0)
            try {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                Type listType = new TypeToken<LinkedHashMap<String, SongNote>>() {
                }.getType();
                return gson.fromJson(json, listType);
            } catch (JsonSyntaxException e) {
                AnalyticsSender.onException(e);
            }
        return new LinkedHashMap<>();
    }

    /**
     * Returns true as soon as any vocabulary of any stored note has isNote set, and false for an
     * empty map.
     */
    public boolean isHasVoc() {
        log("notes nEntry=" + notes.entrySet().size());
        Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        log("notes:"+g.toJson(notes));
        for (Map.Entry<String, SongNote> note : notes.entrySet()) {
            for (SongNote.Vocabulary voc : note.getValue().getVocabularies()) {
                if (voc.isNote)
                    return true;
            }
        }
        return false;
    }

    /**
     * The body is empty, so log messages are discarded.
     */
    private static void log(String message) {
    }

    /**
     * Builds a new map from the given songs without touching the store, and a null array gives an
     * empty map. A repeated URL keeps its first position but holds the later note.
     */
    public static LinkedHashMap<String, SongNote> buildNoteMap(Song[] songs) {
        LinkedHashMap<String, SongNote> allVocNote = new LinkedHashMap<>();
        if (songs != null) {
            for (Song song : songs) {
                SongNote songNote = SongNote.createSongNoteFromSong(song);
                allVocNote.put(songNote.getSong().getUrl(), songNote);
            }
        }
        return allVocNote;
    }
}
