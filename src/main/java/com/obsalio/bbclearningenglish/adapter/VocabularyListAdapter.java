/*
 * Shows, as an expandable list, every vocabulary entry flagged isNote in the song notes of
 * SongNoteStore: each group is one word, and its single child is that word's definition with a
 * remove button. The constructor and refresh flatten the store's notes into a list of (vocabulary,
 * owning note) pairs through genVocsFromNotes, and every getter indexes that list by group
 * position. Pressing remove clears the word's flag, hands the owning note to the store's
 * setSongNote, then rebuilds the list and notifies the view so the word drops out.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.SongNote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VocabularyListAdapter extends BaseExpandableListAdapter {
    /**
     * Replaced whole on each rebuild, so group position i always means vocs.get(i) of the latest
     * build.
     */
    private ArrayList<VocabularySongPair> vocs;
    private Context context;
    private SongNoteStore songNoteFactory;

    public VocabularyListAdapter(Context context) {
        this.context = context;
        songNoteFactory = SongNoteStore.getInstance(this.context);
        genVocsFromNotes(songNoteFactory.getSongNotes());
    }

    /**
     * The rebuild must come before notifyDataSetChanged, or the view would ask for counts and rows
     * of the old list.
     */
    private void refresh() {
        genVocsFromNotes(songNoteFactory.getSongNotes());
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has exactly one child, the definition.
        return vocs.get(groupPosition).voc.definition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when a word is removed; hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);
        ChildViewHolder holder;
        View view;
        // A recycled row already carries its holder in its tag, so views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_song_note_child_item, null);
            holder = new ChildViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.addNoteButton = (ImageButton) view.findViewById(R.id.imgbtn_add_note);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildViewHolder) view.getTag();
        }

        // Captured per bind: a recycled row gets a new listener each time, so a click acts on the
        // group now shown, not the one the row first held.
        final VocabularySongPair pair = vocs.get(groupPosition);

        holder.label.setTextColor(Color.parseColor("#060003"));
        holder.label.setText(childText);
        holder.addNoteButton.setImageResource(R.drawable.playlist_remove);
        holder.addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is cleared before the note is stored and the list rebuilt, so
                    // genVocsFromNotes skips this word on the next pass.
                    pair.voc.isNote = false;
                    songNoteFactory.setSongNote(context, pair.songNote);
                    VocabularyListAdapter.this.refresh();
                } catch (Exception e) {
                    AnalyticsSender.onException(e);
                }
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the definition row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return vocs.get(groupPosition).voc.word;
    }

    @Override
    public int getGroupCount() {
        return vocs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        ParentViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_song_note_group_item, null);

            holder = new ParentViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ParentViewHolder) view.getTag();
        }

        holder.label.setTextColor(Color.parseColor("#060003"));
        holder.label.setText(headerTitle);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves never select; only the remove button reacts.
        return false;
    }

    /**
     * Group order follows the LinkedHashMap's insertion order, then each note's vocabulary list
     * order. Words not flagged isNote are skipped.
     */
    private void genVocsFromNotes(LinkedHashMap<String, SongNote> songNotes) {
        // An empty map gives zero groups. Example: note A with words x (flagged) and y, then note
        // B with z (flagged), gives the groups x and z in that order.
        vocs = new ArrayList<VocabularySongPair>();
        for (Map.Entry<String, SongNote> en : songNotes.entrySet()) {
            SongNote sN = en.getValue();
            List<SongNote.Vocabulary> vocabs = sN.getVocabularies();
            for (SongNote.Vocabulary voc : vocabs) {
                if (voc.isNote)
                    this.vocs.add(new VocabularySongPair(voc, sN));
            }
        }
    }


    /**
     * Keeps the owning note with the word so that a removal knows which note to pass to
     * setSongNote.
     */
    private class VocabularySongPair {
        public SongNote.Vocabulary voc;
        public SongNote songNote;

        public VocabularySongPair(SongNote.Vocabulary voc, SongNote songNote) {
            this.voc = voc;
            this.songNote = songNote;
        }
    }

    static class ParentViewHolder {
        TextView label;
    }

    static class ChildViewHolder {
        TextView label;
        ImageButton addNoteButton;
    }
}
