/*
 * Supplies the four pages of the song-playing info pager and keeps the last page built for each
 * position, so the host screen can reach them through the getters. The pager calls getItem to
 * build a page for a position. Each case wires in the callback that page needs and stores the
 * instance in a field. Which note page gets built depends on the song at curSongIndex, which is
 * fixed at construction.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.bbclearningenglish.activity.fragment.playsong.CommentFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.CompletedSentenceFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaylistInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongGrammarNoteFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteBaseFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteFragment;
import com.obsalio.bbclearningenglish.model.Song;

public class InfoPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page positions that getItem switches on; they run from 0 to N_FRAGS minus one.
     */
    public static final int SONG_INFO_FRAG = 0;
    public static final int SONG_NOTE_FRAG = 1;
    public static final int SENTENCE_FRAG = 2;
    public static final int PLAYLIST_INFO_FRAG = 3;

    /**
     * Page count reported by getCount, matching the four position constants above.
     */
    public static final int N_FRAGS = 4;
    private SongInfoFragment songInfoFragment;
    private SongNoteBaseFragment songNoteFragment;
    private PlaylistInfoFragment playlistInfoFragment;
    private CommentFragment commentFragment;
    private CompletedSentenceFragment completedSentenceFragment;

    /**
     * Songs and the current index. getItem reads listSong[curSongIndex], so the array must be
     * non-null and the index valid when the note page is built.
     */
    private Song[] listSong;
    private int curSongIndex;
    ListSongInfoAdapter.OnSongSelected onSongSelected;
    private SongInfoFragment.OnUpdateMusicService onUpdateMusicService;


    public InfoPagerAdapter(FragmentManager fm, Song[] listSong, int curSongIndex,
                            ListSongInfoAdapter.OnSongSelected onSongSelected, SongInfoFragment.OnUpdateMusicService onUpdateMusicService) {
        super(fm);
        this.listSong = listSong;
        this.curSongIndex = curSongIndex;
        this.onSongSelected = onSongSelected;
        this.onUpdateMusicService = onUpdateMusicService;
    }

    @Override
    public Fragment getItem(int i) {
        // Each call makes a new fragment and overwrites the matching field. A getter returns the
        // most recent instance, or null if its position was never built.
        Fragment frag = null;
        switch (i) {
            case SONG_INFO_FRAG:
                songInfoFragment = new SongInfoFragment();
                songInfoFragment.setOnUpdateMusicService(onUpdateMusicService);
                frag = songInfoFragment;
                break;

            case SONG_NOTE_FRAG:
                // A song with a non-empty grammar link gets the grammar note page. A null link, or
                // an empty one such as "" with length 0, falls through to the plain note page.
                // Both are held as SongNoteBaseFragment, so callers need not know which one they
                // have.
                if (null != listSong[curSongIndex].getG_html_link() && listSong[curSongIndex].getG_html_link().length() > 0) {
                    songNoteFragment = new SongGrammarNoteFragment();
                } else {
                    songNoteFragment = new SongNoteFragment();
                }
                frag = songNoteFragment;
                break;

            case SENTENCE_FRAG:
                completedSentenceFragment = new CompletedSentenceFragment();
                frag = completedSentenceFragment;
                break;
            case PLAYLIST_INFO_FRAG:
                playlistInfoFragment = new PlaylistInfoFragment();
                playlistInfoFragment.setOnSongSelected(onSongSelected);
                frag = playlistInfoFragment;
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return N_FRAGS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab title is empty.
        return "";
    }

    public SongInfoFragment getSongInfoFragment() {
        return songInfoFragment;
    }

    public SongNoteBaseFragment getSongNoteFragment() {
        return songNoteFragment;
    }

    public PlaylistInfoFragment getPlaylistInfoFragment() {
        return playlistInfoFragment;
    }

    public CommentFragment getCommentFragment() {
        return commentFragment;
    }

    public CompletedSentenceFragment getCompletedSentenceFragment() {
        return completedSentenceFragment;
    }
}
