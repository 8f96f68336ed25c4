/*
 * Backs a list of songs: getView reuses rows through a holder kept in each row's tag, sets the
 * song name and shows the playing label only on the row whose position equals currentIndex. A row
 * click reaches the listener only when that row is not the current song. updateListSong and
 * updateSongIndex replace state and call notifyDataSetChanged so the list rebinds its rows.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.model.Song;

/**
 * Shows song names and marks the row at currentIndex as playing.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Song[] listSong;
    /**
     * Public, so assigning it directly skips the redraw that updateSongIndex triggers.
     */
    public int currentIndex;

    public OnSongPositionListener listener;

    public PlaylistAdapter(Context activity, Song[] listSong, int curIdx) {
        this.listSong = listSong;
        this.currentIndex = curIdx;
        this.context = activity;
        // A no-op default keeps row clicks harmless until setListener replaces it.
        this.listener = new OnSongPositionListener() {
            @Override
            public void onSongSelected(int index) {
                return;
            }
        };
    }

    /**
     * This constructor leaves listener null, so row clicks do nothing until a listener is
     * set.
     */
    public PlaylistAdapter(Context activity) {
        // currentIndex keeps its default of 0 here, so once updateListSong supplies songs, row 0
        // is marked as playing.
        this.listSong = new Song[0];
        this.context = activity;
    }

    @Override
    public int getCount() {
        return listSong.length;
    }

    @Override
    public Song getItem(int position) {
        return listSong[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than a particular song.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_songinfo_item, null);
            ViewHolder h = new ViewHolder();
            h.text = (TextView) view.findViewById(R.id.label);
            h.txtPlaying = (TextView) view.findViewById(R.id.txtPlaying);
            view.setTag(h);
        } else {
            view = convertView;
        }

        // Each row built above carries a ViewHolder tag, so this cast holds for new and recycled
        // rows alike.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text.setText(getItem(position).getName());
        if (currentIndex == position) {
            holder.txtPlaying.setVisibility(View.VISIBLE);
        } else {
            holder.txtPlaying.setVisibility(View.GONE);
        }
        // Each bind captures this row's position, while currentIndex is read when the click
        // happens, not when the row was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && currentIndex != position) {
                    listener.onSongSelected(position);
                }
            }
        });
        return view;
    }

    public void updateListSong(Song[] songs) {
        this.listSong = songs;
        notifyDataSetChanged();
    }

    public void updateSongIndex(int index) {
        this.currentIndex = index;
        notifyDataSetChanged();
    }

    public OnSongPositionListener getListener() {
        return listener;
    }

    public void setListener(OnSongPositionListener listener) {
        this.listener = listener;
    }

    public interface OnSongPositionListener {
        void onSongSelected(int index);
    }

    static class ViewHolder {
        public TextView text;
        public TextView txtPlaying;
    }

}
