/*
 * Lists the vocabulary of one song's note. Each row shows a word and its definition; tapping the
 * word shows or hides the definition, one button shares the pair and another flips whether the
 * word is noted. A separate button outside the list notes or un-notes every word at once. All rows
 * read and change one SongNote object, and every change saves that whole object back through
 * SongNoteStore. Selecting text in a definition offers a Translate action that passes the
 * selection to MainActivity.updateBanner, so the activity given must be a MainActivity.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.AppUtils;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.SimpleExpandViewHolder> {
    private Activity activity;
    private Button btnAddRemove;
    private SongNoteStore songNoteFactory;
    /**
     * The note behind every row. Flags are changed on this object and then the whole object is
     * saved, which keeps the rows and the store in step.
     */
    private SongNote songNote;
    /**
     * When false, opening the selection menu no longer sends the selection to the banner, but
     * choosing Translate still does.
     */
    private boolean showDict = true;

    public class SimpleExpandViewHolder extends RecyclerView.ViewHolder {

        public TextView txtWord;
        public TextView txtMeaning;
        public View layoutMeaning;
        public View imgShareVoc;
        public ImageButton imgAddNote;

        public SimpleExpandViewHolder(View view) {
            super(view);

            txtWord = (TextView) view.findViewById(R.id.txt_word);
            txtMeaning = (TextView) view.findViewById(R.id.txt_meaning);
            imgShareVoc = view.findViewById(R.id.img_share_voc);
            layoutMeaning = view.findViewById(R.id.layout_meaning);
            imgAddNote = (ImageButton) view.findViewById(R.id.imgbtn_add_note);
        }
    }

    /**
     * btn_add_remove must not be null, because setSong sets its label and click listener straight
     * away.
     */
    public NoteAdapter(final Activity activity, Song song, Button btn_add_remove, boolean showDict) {
        this.btnAddRemove = btn_add_remove;
        this.showDict = showDict;
        this.activity = activity;
        setSong(song);
    }

    /**
     * Uses the stored note for the song when SongNoteStore has one; otherwise it builds a new note
     * from the song, which is first saved on the first toggle. The button's label and listener are
     * then reset for this note, and the list is refreshed.
     */
    public void setSong(Song song){
        songNoteFactory = SongNoteStore.getInstance(activity);
        songNote = songNoteFactory.getSongNote(song);
        if (songNote == null) {
            songNote = SongNote.createSongNoteFromSong(song);
        }

        btnAddRemove.setText(isAllVocsIsNoted() ? activity.getString(R.string.note_remove_all) : activity.getString(R.string.note_add_all));
        btnAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice rests on the flags at click time, not on the label. With an empty
                // vocabulary list every word counts as noted, so the tap runs the remove branch.
                if (isAllVocsIsNoted()) {
                    removeAllVocFromNote();
                    btnAddRemove.setText(activity.getString(R.string.note_add_all));
                } else {
                    addAllVocToNote();
                    btnAddRemove.setText(activity.getString(R.string.note_remove_all));
                }

                // Rebinding redraws each row's note icon from the changed flags.
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public SimpleExpandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleExpandViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_note_word, parent, false));
    }

    @Override
    public void onBindViewHolder(final SimpleExpandViewHolder holder, final int position) {
        // Positions index the same vocabulary list that getItemCount counts.
        final SongNote.Vocabulary vocabulary = songNote.getVocabularies().get(position);
        holder.txtWord.setText(vocabulary.word);
        holder.txtMeaning.setText(vocabulary.definition);

        // Holders are reused, so every listener is set again on each bind to capture this row's
        // vocabulary.
        holder.imgShareVoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareContent(activity, vocabulary.word + " - " + vocabulary.definition);
            }
        });
        holder.txtWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.layoutMeaning.getVisibility() == View.VISIBLE)
                    holder.layoutMeaning.setVisibility(View.GONE);
                else
                    holder.layoutMeaning.setVisibility(View.VISIBLE);
            }
        });

        holder.imgAddNote.setImageResource(vocabulary.isNote ? R.drawable.ic_action_delete_normal : R.drawable.note);
        holder.imgAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The flag is flipped before saving. If saving or the icon update throws, the
                    // exception goes to AnalyticsSender and the flipped flag stays in memory.
                    vocabulary.isNote = !vocabulary.isNote;
                    songNoteFactory.setSongNote(activity, songNote);
                    ((ImageButton) view).setImageResource(vocabulary.isNote ? R.drawable.ic_action_delete_normal : R.drawable.note);
                } catch (Exception e) {
                    AnalyticsSender.onException(e);
                }
            }
        });

        // Installs the selection menu on this row's definition view on every bind.
        initDict(holder.txtMeaning);
    }

    @Override
    public int getItemCount() {
        return songNote.getVocabularies().size();
    }

    private void initDict(final TextView textView) {
        // Custom selection menus are installed only on API level 11 and up; on older devices the
        // definition has no Translate action.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Item id 1 is the one that onActionItemClicked handles.
                    menu.add(0, 1, 0, "Translate").setIcon(R.drawable.ic_menu_dict);
                    if (showDict) {
                        int min = 0;
                        int max = textView.getText().length();
                        // Without focus the whole text is used. With focus the two ends are
                        // ordered and clamped at zero: a backward selection from 7 to 3 gives 3 to
                        // 7, and no selection, where both ends are -1, gives an empty string.
                        if (textView.isFocused()) {
                            final int selStart = textView.getSelectionStart();
                            final int selEnd = textView.getSelectionEnd();
                            min = Math.max(0, Math.min(selStart, selEnd));
                            max = Math.max(0, Math.max(selStart, selEnd));
                        }
                        final CharSequence selectedText = textView.getText().subSequence(min, max);
                        ((MainActivity) activity).updateBanner(selectedText.toString());
                    }
                    // Returning true lets the selection mode start.
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Only item 1 is handled; returning false for any other item leaves it to the
                    // system.
                    switch (item.getItemId()) {
                        case 1:
                            int min = 0;
                            int max = textView.getText().length();
                            if (textView.isFocused()) {
                                final int selStart = textView.getSelectionStart();
                                final int selEnd = textView.getSelectionEnd();
                                min = Math.max(0, Math.min(selStart, selEnd));
                                max = Math.max(0, Math.max(selStart, selEnd));
                            }
                            final CharSequence selectedText = textView.getText().subSequence(min, max);
                            ((MainActivity) activity).updateBanner(selectedText.toString());
                            if (android.os.Build.VERSION.SDK_INT >= 11) {
                                // Finishing the mode closes the selection menu once the text has
                                // been sent.
                                mode.finish();
                            }
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * All flags are set first, and then the note is saved once.
     */
    private void addAllVocToNote() {
        for (final SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
            vocabulary.isNote = true;
        }
        songNoteFactory.setSongNote(activity, songNote);
    }

    private void removeAllVocFromNote() {
        for (final SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
            vocabulary.isNote = false;
        }
        songNoteFactory.setSongNote(activity, songNote);
    }

    /**
     * Returns false at the first unnoted word and true otherwise, which includes an empty list.
     */
    private boolean isAllVocsIsNoted() {
        for (final SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
            if (!vocabulary.isNote)
                return false;
        }
        return true;
    }
}
