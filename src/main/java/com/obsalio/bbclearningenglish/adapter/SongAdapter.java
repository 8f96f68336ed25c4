/*
 * Feeds a RecyclerView with one row per entry of the songs array, using the list_pronun_item
 * layout. onCreateViewHolder looks up a row's views once, and onBindViewHolder fills them from
 * songs[position]. It asks BookmarkManager whether each song has been watched. A row tap hands the
 * array and position to songClickListener and records the song as watched in the same
 * BookmarkManager, so later binds show it as watched.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;

/**
 * Grid of songs that marks watched ones with a label and a dimmed thumbnail at 0.8 alpha.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private BookmarkManager playlistManager;
    /**
     * Public and starts empty, so getItemCount is 0 until a list is given.
     */
    public Song[] songs = {};

    /**
     * Public, so it can be replaced directly as well as through setSongClickListener.
     */
    public SongClickListener songClickListener;

    /**
     * Starts with an empty array and a no-op listener, so clicks do nothing until
     * songClickListener is set.
     */
    public SongAdapter(Context activity) {
        this.songs = new Song[0];
        this.context = activity;
        this.playlistManager = BookmarkManager.getInstance(activity);
        this.songClickListener = new SongClickListener() {
            @Override
            public void onSongClick(Song[] songs, int index) {
                return;
            }
        };
    }

    public SongAdapter(Context activity, Song[] listSong) {
        this(activity);
        // The chained constructor has already set the context, the manager and the no-op listener.
        // A null listSong here makes getItemCount throw.
        this.songs = listSong;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_pronun_item, parent, false);
        RecyclerItemViewHolder holder = new RecyclerItemViewHolder(view);
        holder.viewHolder = view.findViewById(R.id.layout_holder);
        holder.text = (TextView) view.findViewById(R.id.label);
        holder.description = (TextView) view.findViewById(R.id.desc);
        holder.imgTitle = (NetworkImageView) view.findViewById(R.id.img_title);
        holder.txtWatched = (TextView) view.findViewById(R.id.txt_watched);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates RecyclerItemViewHolder, so holders from this adapter
        // always pass this check.
        if (holder instanceof RecyclerItemViewHolder) {
            final Song song = songs[position];
            RecyclerItemViewHolder itemHolder = (RecyclerItemViewHolder) holder;
            itemHolder.text.setText(song.getName());
            itemHolder.imgTitle.setImageUrl(song.getImage_link(), ImageLoaderHolder.getImageLoader(context));
            itemHolder.description.setText(song.getDesc());
            // Both branches set visibility and alpha because a recycled holder may keep the
            // previous row's state. For example, a holder dimmed to 0.8 for a watched song goes
            // back to 1.0 when it is bound to an unwatched one.
            if (playlistManager.isWatched(song)) {
                itemHolder.txtWatched.setVisibility(View.VISIBLE);
                itemHolder.imgTitle.setAlpha(0.8f);
            } else {
                itemHolder.txtWatched.setVisibility(View.GONE);
                itemHolder.imgTitle.setAlpha(1.0f);
            }
            // The listener gets the whole array and the row's position at bind time. The song is
            // then recorded as watched and dimmed at once, without waiting for a rebind.
            itemHolder.viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is false only after setSongClickListener(null), since the constructor
                    // installs a non-null no-op.
                    if (songClickListener != null) {
                        // position is the value captured when this row was last bound.
                        songClickListener.onSongClick(songs, position);
                        playlistManager.markWatched(song);
                        ((RecyclerItemViewHolder) holder).imgTitle.setAlpha(0.8f);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return songs.length;
    }

    /**
     * Replaces the array and redraws every row. Passing null makes getItemCount throw.
     */
    public void updateListSong(Song[] songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public SongClickListener getSongClickListener() {
        return songClickListener;
    }

    public void setSongClickListener(SongClickListener songClickListener) {
        this.songClickListener = songClickListener;
    }


    /**
     * Its fields are filled by onCreateViewHolder, not by this constructor.
     */
    private class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
        public View viewHolder;
        public TextView text;
        public TextView description;
        public NetworkImageView imgTitle;
        public TextView txtWatched;

        public RecyclerItemViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Gets the whole array and the tapped index, so an implementation can reach the other songs by
     * index too.
     */
    public interface SongClickListener {
        void onSongClick(Song[] songs, int index);
    }
}
