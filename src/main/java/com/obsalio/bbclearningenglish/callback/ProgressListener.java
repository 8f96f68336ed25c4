/*
 * Callback reporting progress as an int, and buffering as a position with a percent.
 */
package com.obsalio.bbclearningenglish.callback;

public interface ProgressListener {
	public abstract void onProgress(int len);
	public abstract void onBufferUpdate(int position, int percent);

}
