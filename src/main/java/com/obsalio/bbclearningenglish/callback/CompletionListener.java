/*
 * Single-method callback whose onFinish implementers supply, signalling that some work has
 * finished.
 */
package com.obsalio.bbclearningenglish.callback;

public interface CompletionListener {

	public abstract void onFinish();

}
