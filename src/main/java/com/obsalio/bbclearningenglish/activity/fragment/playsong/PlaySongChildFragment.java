/*
 * Contract for the song player's child pages: take a Song through setSong, then redraw it on
 * refreshContent.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public abstract class PlaySongChildFragment extends BaseFragment {

	public abstract void setSong(Song song);

	public abstract void refreshContent();

}
