/*
 * Keeps two in-memory lists of Song, a playlist and a watched list, mirrored to SharedPreferences
 * as JSON through Song.toJsonString and Song.getListSongFromJson. The single instance loads both
 * lists once, when it is created. Every change rewrites the whole affected list to preferences.
 * Membership is tested by comparing URLs without regard to case. getInstance stores the latest
 * Context in a static field, which all later preference access uses.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaylistManager {
    private static final String TAG = "PlaylistManager";
    private static final String PREF_NAME = "PlaylistManagerData";
    private static final String PREF_LISTSONG = "PlaylistManagerData_ListSong2";
    private static final String PREF_LISTSONG_WATCHED = "PlaylistManagerData_ListSongWatched2";
    private static PlaylistManager instance;
    /**
     * Replaced on every getInstance call and used by every save and load.
     */
    private static Context context;
    private ArrayList<Song> listSong;
    private ArrayList<Song> listSongWatched;

    private PlaylistManager() {
        loadDataFromLocal();
    }

    public static PlaylistManager getInstance(Context c) {
        // Assigned before construction because the constructor's loadDataFromLocal reads
        // preferences through it.
        context = c;
        if (instance == null) {
            instance = new PlaylistManager();
        }

        return instance;
    }

    /**
     * Duplicates are not checked; callers can test isInPlaylist first.
     */
    public void addSong(Song song) {
        listSong.add(song);
        saveDataToLocal();
    }

    public void addSongWatched(Song song) {
        listSongWatched.add(song);
        saveDataToLocalWatched();
    }

    /**
     * Removes only the first song whose URL matches without regard to case. A null URL or no match
     * leaves the list and preferences untouched.
     */
    public void removeSong(Song song) {
        String url = song.getUrl();
        if (url == null) {
            return;
        }

        Song songToRemove = null;
        for (Song mySong : listSong) {
            if (mySong.getUrl().equalsIgnoreCase(url)) {
                songToRemove = mySong;
                break;
            }
        }

        if (songToRemove == null) {
            return;
        }

        listSong.remove(songToRemove);
        saveDataToLocal();
    }

    /**
     * position must lie in 0 to size-1, otherwise ArrayList.remove throws before anything is
     * saved.
     */
    public void removeSong(int position) {
        listSong.remove(position);
        saveDataToLocal();
    }

    /**
     * Replaces listSong with the array and writes it to preferences.
     */
    public void setListSong(Song[] listSong) {
        // Copying into a new ArrayList means later changes to listSong do not write through to the
        // caller's array.
        this.listSong = new ArrayList<Song>(Arrays.asList(listSong));
        saveDataToLocal(listSong);
    }

    /**
     * Returns false for a null song or an empty list; otherwise it does a case-insensitive URL
     * match over every entry.
     */
    public boolean isInPlaylist(Song song) {
        if (listSong == null || listSong.size() == 0 || song == null) {
            return false;
        }
        String url = song.getUrl();
        for (Song mySong : listSong) {
            if (mySong.getUrl().equalsIgnoreCase(url)) {
                return true;
            }
        }

        return false;
    }

    public boolean isInPlaylistWatched(Song song) {
        if (listSongWatched == null || listSongWatched.size() == 0 || song == null) {
            return false;
        }
        String url = song.getUrl();
        for (Song mySong : listSongWatched) {
            if (mySong.getUrl().equalsIgnoreCase(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a fresh array, so changing its slots does not alter the stored list.
     */
    public Song[] getListSong() {
        Song[] listSongTmp = new Song[listSong.size()];
        listSong.toArray(listSongTmp);

        return listSongTmp;
    }

    public Song[] getListSongWatched() {
        Song[] listSongTmp = new Song[listSongWatched.size()];
        listSongWatched.toArray(listSongTmp);

        return listSongTmp;
    }

    /**
     * Overwrites the whole stored JSON for the playlist; apply() writes to disk asynchronously.
     */
    private void saveDataToLocal() {
        if (listSong != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_LISTSONG, Song.toJsonString(getListSong()));
            editor.apply();
        }
    }

    private void saveDataToLocal(Song[] array) {
        if (array != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_LISTSONG, Song.toJsonString(array));
            editor.apply();
        }
    }

    private void saveDataToLocalWatched() {
        // Unlike the playlist save, this one also requires a non-null context.
        if (listSongWatched != null && context != null) {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_LISTSONG_WATCHED, Song.toJsonString(getListSongWatched()));
            editor.apply();
        }
    }

    /**
     * A missing key yields an empty list. Because every change is saved at once, calling this
     * again simply re-reads the stored lists.
     */
    public void loadDataFromLocal() {
        SharedPreferences prefs = getSharedPreferences(context);
        final String json = prefs.getString(PREF_LISTSONG, null);
        if (json == null) {
            listSong = new ArrayList<>();
        } else {
            Song[] array = Song.getListSongFromJson(json);
            listSong = new ArrayList<Song>(Arrays.asList(array));
        }

        final String watchedJson = prefs.getString(PREF_LISTSONG_WATCHED, null);
        if (watchedJson == null) {
            listSongWatched = new ArrayList<>();
        } else {
            Song[] array2 = Song.getListSongFromJson(watchedJson);
            listSongWatched = new ArrayList<Song>(Arrays.asList(array2));
        }
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
