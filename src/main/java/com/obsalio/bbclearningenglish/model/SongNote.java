/*
 * Pairs a Song with the Vocabulary list parsed from its voc string, letting each word carry an
 * isNote flag that setNoteVocabulary changes by list position. Vocabulary holds a word, its
 * definition and that flag, and isValid accepts only entries whose word and definition are both
 * non-null and non-empty.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SongNote {

	@Expose
	private Song song;
	@Expose
	private ArrayList<Vocabulary> vocabularies;

	public static SongNote createSongNoteFromSong(Song song) {
		SongNote songNote = new SongNote();
		songNote.song = song;
		songNote.vocabularies = Song.vocStringToObject(song.getVoc());
		return songNote;
	}

	public void setNoteVocabulary(int position, boolean isNote) {
		// Positions outside 0 to size-1 are ignored instead of throwing.
		if (position < 0 || position >= vocabularies.size()) return;
		vocabularies.get(position).isNote = isNote;
	}

	public Song getSong() {
		return song;
	}

	public ArrayList<Vocabulary> getVocabularies() {
		return vocabularies;
	}

	public static class Vocabulary {
		@Expose
		public String word;
		@Expose
		public String definition;
		@Expose
		public boolean isNote;

		/**
		 * An empty Vocabulary fails isValid because both strings are empty.
		 */
		public Vocabulary() {
			this("", "", false);
		}

		public Vocabulary(String word, String definition, boolean isNote) {
			this.word = word;
			this.definition = definition;
			this.isNote = isNote;
		}

		public static boolean isValid(Vocabulary vocabulary) {
			return vocabulary != null
					&& vocabulary.word != null
					&& vocabulary.definition != null
					&& vocabulary.word.length() > 0
					&& vocabulary.definition.length() > 0;
		}
	}
}
