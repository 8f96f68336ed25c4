/*
 * Keeps two song lists, bookmarks and watched items, in memory and writes each change back to app
 * preferences as a JSON array. The constructor loads both lists once. addBookmark, markWatched and
 * removeBookmark change a list in memory and then rewrite that whole stored array. isBookmarked,
 * isWatched and getSongs only read memory. Every getInstance call builds a fresh instance, so an
 * instance held earlier does not see changes made through a later one.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Holds a songList and a watched list, each stored as JSON in "PlaylistManagerData". Each get()
 * re-reads both from preferences into a new instance.
 */
public final class BookmarkManager {
    public Context context;
    public ArrayList<Song> songList;
    private ArrayList<Song> watched;

    private BookmarkManager(Context c) {
        this.context = c;
        // A missing key, as on first run, gives null, which leads to an empty list instead of a
        // parse.
        String jsonString = this.context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE).getString("PlaylistManagerData_ListSong2", null);
        if (jsonString == null) {
            this.songList = new ArrayList<>();
        } else {
            // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList to let
            // add and remove work on it.
            this.songList = new ArrayList<>(Arrays.asList(Song.getListSongFromJson(jsonString)));
        }
        String jsonString2 = this.context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE).getString("PlaylistManagerData_ListSongWatched2", null);
        if (jsonString2 == null) {
            this.watched = new ArrayList<>();
            return;
        }
        this.watched = new ArrayList<>(Arrays.asList(Song.getListSongFromJson(jsonString2)));
    }

    public static BookmarkManager getInstance(Context c) {
        return new BookmarkManager(c);
    }

    /**
     * Adds without a duplicate check. Call isBookmarked first to avoid a second entry for the same
     * URL.
     */
    public final void addBookmark(Song song) {
        this.songList.add(song);
        save();
    }

    public final void markWatched(Song song) {
        // No URL check is made here, so marking the same song twice stores two entries. isWatched
        // answers true either way.
        this.watched.add(song);
        if (this.watched != null && this.context != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE).edit();
            Song[] songs = new Song[this.watched.size()];
            this.watched.toArray(songs);
            // Only the watched key is rewritten here. save() writes the bookmark key alone and
            // never stores this list.
            editor.putString("PlaylistManagerData_ListSongWatched2", Song.toJsonString(songs));
            editor.apply();
        }
    }

    /**
     * Removes only the first entry whose URL matches ignoring case, then saves. Returning right
     * after remove stops the for-each iterator from advancing over a list that was changed under
     * it. A song with a null URL removes nothing.
     */
    public final void removeBookmark(Song song) {
        if (song.getUrl() != null) {
            for (Song song2 : this.songList) {
                if (song2.getUrl().equalsIgnoreCase(song.getUrl())) {
                    this.songList.remove(song2);
                    save();
                    return;
                }
            }
        }
    }

    /**
     * Matching is by URL, ignoring case. A null song or an empty songList gives false.
     */
    public final boolean isBookmarked(Song song) {
        if (this.songList != null && this.songList.size() != 0 && song != null) {
            String url = song.getUrl();
            Iterator<Song> it = this.songList.iterator();
            while (it.hasNext()) {
                if (it.next().getUrl().equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same URL match, ignoring case, as isBookmarked, but over the watched list. A null
     * song or an empty list gives false.
     */
    public final boolean isWatched(Song song) {
        if (this.watched != null && this.watched.size() != 0 && song != null) {
            String url = song.getUrl();
            Iterator<Song> it = this.watched.iterator();
            while (it.hasNext()) {
                if (it.next().getUrl().equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The array is new and sized to the list, so changing the array does not change songList. The
     * Song objects in it are the same ones the list holds.
     */
    public final Song[] getSongs() {
        Song[] songs = new Song[this.songList.size()];
        this.songList.toArray(songs);
        return songs;
    }

    /**
     * apply writes asynchronously, unlike the commit used in DownloadList.save.
     */
    public final void save() {
        // Nothing is written without a context. The write covers only songList.
        if (this.songList != null && this.context != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE).edit();
            editor.putString("PlaylistManagerData_ListSong2", Song.toJsonString(getSongs()));
            editor.apply();
        }
    }
}
