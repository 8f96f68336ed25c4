/*
 * Supplies the four pages of the song player: song info, notes, completed sentences and the
 * playlist. getItem builds a new fragment for the requested index, stores it in a field so callers
 * can reach the instance created last, and hands it the listeners given to the constructor.
 * FragmentPagerAdapter calls getItem only for pages it does not already hold in the
 * FragmentManager, so each field tracks the fragment it created for that page.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.bbclearningenglish.activity.fragment.playsong.CompletedSentenceFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongChildFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaylistInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongGrammarNoteFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteFragment;
import com.obsalio.bbclearningenglish.model.Song;

public final class SongPagerAdapter extends FragmentPagerAdapter {

    public SongInfoFragment infoFragment;
    public CompletedSentenceFragment completedFragment;
    public PlaySongChildFragment noteFragment;
    public PlaylistInfoFragment playlistFragment;
    PlaylistAdapter.OnSongPositionListener playlistListener;
    private SongInfoFragment.LyricPositionListener infoListener;
    private Song[] songs;
    private int songIndex;

    public SongPagerAdapter(FragmentManager fm, Song[] songs, int songIndex,
                            PlaylistAdapter.OnSongPositionListener playlistListener,
                            SongInfoFragment.LyricPositionListener infoListener) {
        super(fm);
        this.songs = songs;
        this.songIndex = songIndex;
        this.playlistListener = playlistListener;
        this.infoListener = infoListener;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i){
            case 0:
                infoFragment = new SongInfoFragment();
                infoFragment.lyricListener = infoListener;
                return infoFragment;
            case 1:
                // Picks the grammar note page when the current song's getG_html_link is non-null
                // and non-empty, otherwise the plain note page; songIndex must be a valid index
                // into songs.
                if(null != songs[songIndex].getG_html_link()
                        && songs[songIndex].getG_html_link().length() > 0) {
                    noteFragment = new SongGrammarNoteFragment();
                }else {
                    noteFragment = new SongNoteFragment();
                }
                return noteFragment;
            case 2:
                completedFragment = new CompletedSentenceFragment();
                return completedFragment;
            case 3:
                playlistFragment = new PlaylistInfoFragment();
                playlistFragment.listener = playlistListener;
                // The listener is also passed on to the fragment's adapter if one already exists
                // at this point.
                if (playlistFragment.adapter != null) {
                    playlistFragment.adapter.listener = playlistListener;
                }
                return playlistFragment;
        }
        // Not reached while getCount returns 4, which keeps i between 0 and 3.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title, so any tabs show no text.
        return "";
    }
}
