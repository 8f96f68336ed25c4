/*
 * Shows the current song's vocabulary notes in a RecyclerView through NoteAdapter, or an error box
 * when the song's voc text is too short. setupViews takes the song from the parent
 * PlaySongFragment and builds the adapter. setSong swaps the song and clears the loaded flag, so
 * the next refreshContent rebinds once; onResume runs refreshContent each time. The
 * all-vocabularies button scans SongNoteStore for any vocabulary marked as a note and, if it finds
 * one, opens a dialog listing them.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.adapter.NoteAdapter;
import com.obsalio.bbclearningenglish.adapter.VocabularyListAdapter;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

import java.util.Map;

public class SongNoteFragment extends PlaySongChildFragment {

	/**
	 * Set by SongNoteFragment_ViewBinding and set back to null by its unbind.
	 */
	@BindView(R.id.recycle_note)
	RecyclerView recyclerViewNote;
	@BindView(R.id.errorBox)
	View errorView;
	@BindView(R.id.btn_add_remove_vocs)
	Button btnAddRemove;

	/**
	 * Created in setupViews, which must run before refreshContent uses it.
	 */
	NoteAdapter noteAdapter;

	private Song initViews;
	/**
	 * True once refreshContent has handled the current song, whether it showed content or the
	 * error box.
	 */
	private boolean loaded = false;

	@Override
	protected final void setupViews() {
		super.setupViews();
		// The cast requires the parent fragment to be a PlaySongFragment, otherwise it throws
		// ClassCastException.
		initViews = ((PlaySongFragment) getParentFragment()).currentSong;
		// The touch-translate setting is read once here and passed as a plain boolean.
		noteAdapter = new NoteAdapter(getActivity(), initViews, btnAddRemove, AppPrefs.getInstance(getContext()).isTouchTranslate());
		recyclerViewNote.setAdapter(noteAdapter);
	}

	@Override
	protected final void initViewComponents(View rootView) {
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_song_note;
	}

	@OnClick(R.id.btn_all_vocs)
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.btn_all_vocs) {
			listAllVocs();
		}
	}

	/**
	 * Looks for a saved vocabulary first, so an empty dialog is never opened; with none, a toast
	 * is shown instead.
	 */
	private void listAllVocs() {
		final Context context = getContext();
		final SongNoteStore songNoteStore = SongNoteStore.getInstance(getContext());
		// Debug strings are built but not written anywhere
		new StringBuilder("songNotes nEntry=").append(songNoteStore.notes.entrySet().size());
		final Gson prettyGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		new StringBuilder("songNotes:").append(prettyGson.toJson(songNoteStore.notes));

		boolean hasSavedVoc = false;

		// The break inside the inner loop only leaves that loop, so the check below is needed to
		// stop the outer scan at the first vocabulary with isNote set.
		for (Map.Entry<String, SongNote> noteEntry : songNoteStore.notes.entrySet()) {
			final SongNote songNote = noteEntry.getValue();
			for (SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
				if (vocabulary.isNote) {
					hasSavedVoc = true;
					break;
				}
			}

			if (hasSavedVoc) {
				break;
			}

		}
		if (hasSavedVoc) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.dialog_list_voc_title);

			final ExpandableListView expandableListView = new ExpandableListView(context);
			expandableListView.setGroupIndicator(null);

			// Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives 32
			// px.
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());

			expandableListView.setPadding(0, padding, 0, padding);
			final VocabularyListAdapter vocabularyAdapter = new VocabularyListAdapter(context);
			expandableListView.setAdapter(vocabularyAdapter);
			builder.setView(expandableListView);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// getActivity() can return null if the fragment is detached when the dialog
					// closes; the resulting exception is caught and logged rather than crashing.
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Redraws the note list once the dialog is gone.
								noteAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						Analytics.logException(e);
					}
				}
			});
			alertDialog.show();
		} else {
			ToastUtils.showShortToast(context, R.string.toast_no_voc);
		}
	}

	@Override
	public final void setSong(Song song) {
		// Only stores the song; the views are not updated until refreshContent runs.
		this.initViews = song;
		loaded = false;
		getClass().getSimpleName();
	}

	@Override
	public final void refreshContent() {

		// Repeated calls do nothing until setSong resets the flag.
		if (loaded) {
			return;
		}

		// Starts from the content state, and the else branch below switches to the error state.
		errorView.setVisibility(View.INVISIBLE);
		recyclerViewNote.setVisibility(View.VISIBLE);
		btnAddRemove.setVisibility(View.VISIBLE);

		// The voc text must be non-null and longer than six characters; a voc of exactly six
		// characters shows the error box.
		if (initViews.getVoc() != null && initViews.getVoc().length() > 6) {
			noteAdapter.setSong(initViews);
		} else {
			btnAddRemove.setVisibility(View.INVISIBLE);
			recyclerViewNote.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}

		// Set in both branches, so the error state also stays until a new song arrives.
		loaded = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the fragment rebinds only if setSong changed the song since the last
		// refresh.
		refreshContent();
	}
}
