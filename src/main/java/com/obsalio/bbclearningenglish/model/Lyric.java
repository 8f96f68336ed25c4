package com.obsalio.bbclearningenglish.model;

/**
 * One timed line of a transcript: its start in milliseconds and its HTML text.
 */
public class Lyric {
    private final int time;
    private final String data;

    public Lyric(int time, String data) {
        this.time = time;
        this.data = data;
    }

    public int getTime() {
        return time;
    }

    public String getData() {
        return data;
    }
}
