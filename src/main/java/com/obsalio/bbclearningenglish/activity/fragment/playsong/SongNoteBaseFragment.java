/*
 * Contract for song note pages: callers hand in a Song, then ask the page to redraw it.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public abstract class SongNoteBaseFragment extends BaseFragment {
    public abstract void updateSongData(Song song);

    public abstract void updateSongUi();
}
