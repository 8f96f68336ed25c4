/*
 * Fetches the songs of one lesson through ApiRequest.loadData: getUrl builds the lesson endpoint,
 * and parseResponse turns the decrypted body into a Song array.
 */
package com.obsalio.bbclearningenglish.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsalio.bbclearningenglish.model.Song;

import java.lang.reflect.Type;

/**
 * Request to get list song from server.
 */
public final class SongListRequest extends ApiRequest<Song[]> {
	private int lessonId;
	private int subId;

	public SongListRequest(Context context, int lessonId, int subId) {
		super(context);
		this.lessonId = lessonId;
		this.subId = subId;
	}

	@Override
	protected String getUrl() {
		// A subId of 0 leaves the sub-path off, so lesson 12 ends in /lesson/12 with subId 0 and
		// /lesson/12/3 with subId 3.
		return "https://s1.lesson-server.example/bbc-main/api/lesson/" + lessonId + (subId == 0 ? "" : "/" + String.valueOf(subId));
	}

	@Override
	protected Song[] parseResponse(String response) {
		Type songType = new com.google.gson.reflect.TypeToken<Song[]>(){}.getType();
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Unlike Song's helpers, this Gson doesn't exclude fields lacking @Expose. If parsing
		// throws, ApiRequest calls this again with "[]", which yields an empty array.
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		return (Song[]) gson.fromJson(response, songType);
	}
}
