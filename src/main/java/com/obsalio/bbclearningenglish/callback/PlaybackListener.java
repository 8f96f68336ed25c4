/*
 * Callback for playback events: pause, play, and a seek that carries an int len.
 */
package com.obsalio.bbclearningenglish.callback;

public interface PlaybackListener {
	public abstract void onPause();
	public abstract void onPlay();
	public abstract void onSeek(int len);

}
