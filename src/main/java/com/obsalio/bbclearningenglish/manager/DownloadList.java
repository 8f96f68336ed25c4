/*
 * Keeps the list of downloaded songs in memory and in the "DownloadManagerData" preferences as one
 * JSON array, loaded once in the constructor. addSong and removeSong change the list and then
 * rewrite the whole stored array through save(). saveSongs replaces both the stored value and the
 * in-memory list from an array it is given. Every write uses commit, so the preferences are
 * updated before these methods return.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class DownloadList {
    private Context context;
    public ArrayList<Song> songList;

    private DownloadList(Context c) {
        this.context = c;
        // An absent key gives an empty list instead of a parse.
        String jsonString = this.context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE).getString("DownloadManagerData_ListSong2", null);
        if (jsonString == null) {
            this.songList = new ArrayList<>();
            return;
        }
        this.songList = new ArrayList<>(Arrays.asList(Song.getListSongFromJson(jsonString)));
    }

    public static DownloadList getInstance(Context c) {
        return new DownloadList(c);
    }

    public final void addSong(Song song) {
        // Songs are matched by URL; an already stored song is not added again
        if (!(this.songList == null || this.songList.size() == 0 || song == null)) {
            String url = song.getUrl();
            Iterator<Song> it = this.songList.iterator();
            while (it.hasNext()) {
                if (it.next().getUrl().equalsIgnoreCase(url)) {
                    return;
                }
            }
        }
        // This line is reached when no stored URL matched, or when the list was empty so no check
        // ran.
        this.songList.add(song);
        save();
    }

    public final void removeSong(Song song) {
        // Removes only the first entry whose URL matches ignoring case, then saves. The return
        // right after remove keeps the loop from stepping on after the list changed.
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
     * No URL deduplication is done here: the array is stored and loaded exactly as given. A null
     * array leaves the stored JSON unchanged but still empties songList.
     */
    public final void saveSongs(Song[] songs) {
        SharedPreferences.Editor editor;
        if (songs != null) {
            editor = this.context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE).edit();
            editor.putString("DownloadManagerData_ListSong2", Song.toJsonString(songs));
            editor.commit();
        }
        // The stored value is written before the in-memory list is replaced.
        this.songList.clear();
        if (songs != null) {
            for (int i = 0; i < songs.length; i++) {
                Song song = songs[i];
                this.songList.add(song);
            }
        }
    }

    public final Song[] getSongs() {
        Song[] songs = new Song[this.songList.size()];
        this.songList.toArray(songs);
        return songs;
    }

    public final void save() {
        if (this.songList != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE).edit();
            editor.putString("DownloadManagerData_ListSong2", Song.toJsonString(getSongs()));
            editor.commit();
        }
    }
}
