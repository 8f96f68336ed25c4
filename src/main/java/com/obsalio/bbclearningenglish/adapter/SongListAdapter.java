/*
 * Shows a list of songs backed by a Song array. Each row has a name, a picture, a description, a
 * watched marker, a download icon and a bookmark icon. The download icon's state is kept as a view
 * tag holding one of two sentinel objects, and tapping it either starts a DownloadService download
 * or asks whether to delete the downloaded file. Row taps and bookmark taps go to actionListener,
 * while drag moves and swipe dismissals from ItemTouchHelperAdapter reorder the array and notify
 * changeListener. DownloadManager, DownloadList and BookmarkManager are fetched once through
 * getInstance and answer the downloaded, watched and bookmarked checks on each bind.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.callback.PlaybackListener;
import com.obsalio.bbclearningenglish.interfaces.ItemTouchHelperAdapter;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ItemTouchHelperAdapter {
    /**
     * Tag sentinels are compared by reference, so only these exact objects count. At the download
     * click, any tag other than IS_DOWNLOADED, null included, means not downloaded.
     */
    public static final Object IN_PLAYLIST_TAG;
    public static final Object NOT_IN_PLAYLIST_TAG;
    private static final Object IS_DOWNLOADED;
    private static final Object NOT_DOWNLOADED = new Object();

    static {
        IS_DOWNLOADED = new Object();
        IN_PLAYLIST_TAG = new Object();
        NOT_IN_PLAYLIST_TAG = new Object();
    }

    /**
     * Rows index this array directly. It is stored, not copied, so onItemMove reorders the
     * caller's array in place.
     */
    public Song[] songs = new Song[0];
    private final Activity activity;
    private DownloadManager songManager;
    private DownloadList downloadList;
    private BookmarkManager playlistManager;
    /**
     * Receives onPlay after a drag move and onSeek after a dismiss, in both cases only when it is
     * not null, and onPause after a confirmed delete.
     */
    public PlaybackListener changeListener;
    public OnSongActionListener actionListener;

    /**
     * Its fields are filled in onCreateViewHolder, not in this constructor.
     */
    private class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

        public View viewHolder;
        public TextView text;
        public ImageView imgDownload;
        public ImageView imgPlaylist;
        public TextView description;
        public NetworkImageView imgTitle;
        public TextView txtWatched;

        public RecyclerItemViewHolder(View view) {
            super(view);
        }
    }

    public interface OnSongActionListener {
        void onSongClick(int position);

        void onSongRemoved(int position);
    }

    /**
     * Starts with an empty array, so the list is empty until songs are supplied.
     */
    public SongListAdapter(final Activity activity) {
        this.songs = new Song[0];
        this.activity = activity;
        songManager = DownloadManager.getInstance(activity);
        downloadList = DownloadList.getInstance(activity);
        playlistManager = BookmarkManager.getInstance(activity);
        // A no-op listener keeps row taps harmless until a real actionListener is given.
        // Setting it to null disables the row and playlist taps, since both check for
        // null.
        this.actionListener = new OnSongActionListener() {
            @Override
            public void onSongClick(int position) {

            }

            @Override
            public void onSongRemoved(int position) {

            }
        };
    }

    /**
     * Does the same setup as the one-argument constructor and then uses list as the backing array;
     * list must not be null, because getItemCount reads its length.
     */
    public SongListAdapter(final Activity activity, final Song[] list) {
        this(activity);
        this.songs = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.list_song_item, parent, false);
        final RecyclerItemViewHolder holder = new RecyclerItemViewHolder(itemView);
        holder.viewHolder = itemView.findViewById(R.id.layout_holder);
        holder.text = (TextView) itemView.findViewById(R.id.label);
        holder.description = (TextView) itemView.findViewById(R.id.desc);
        holder.imgTitle = (NetworkImageView) itemView.findViewById(R.id.img_title);
        holder.imgDownload = (ImageView) itemView.findViewById(R.id.imgDownload);
        holder.imgPlaylist = (ImageView) itemView.findViewById(R.id.imgPlayList);
        holder.txtWatched = (TextView) itemView.findViewById(R.id.txt_watched);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only RecyclerItemViewHolder is ever created, so this check just guards the cast.
        if (holder instanceof RecyclerItemViewHolder) {
            // The listeners below capture this bind-time position and song.
            final Song song = songs[position];
            final RecyclerItemViewHolder itemHolder = (RecyclerItemViewHolder) holder;
            itemHolder.text.setText(song.getName());
            itemHolder.imgTitle.setImageUrl(song.getImage_link(), ImageLoaderHolder.getImageLoader(activity));
            itemHolder.description.setText(song.getDesc());
            // Watched songs show the marker, and their picture is dimmed to 80 percent opacity.
            if (playlistManager.isWatched(song)) {
                itemHolder.txtWatched.setVisibility(View.VISIBLE);
                itemHolder.imgTitle.setAlpha(0.8f);
            } else {
                itemHolder.txtWatched.setVisibility(View.GONE);
                itemHolder.imgTitle.setAlpha(1.0f);
            }

            // The tag records the state the icon shows, so the click handler can choose download
            // or delete without asking DownloadManager again.
            if (!songManager.isDownloaded(song)) {
                itemHolder.imgDownload.setImageResource(R.drawable.ic_action_download);
                itemHolder.imgDownload.setTag(NOT_DOWNLOADED);
            } else {
                itemHolder.imgDownload.setImageResource(R.drawable.ic_action_delete);
                itemHolder.imgDownload.setTag(IS_DOWNLOADED);
            }
            itemHolder.imgDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemHolder.imgDownload.getTag() != IS_DOWNLOADED)
                        downloadSong(song, (ImageView) v);
                    else
                        deleteDownloadedSong(song, (ImageView) v);
                }
            });

            // The bookmark icon reflects BookmarkManager state, but tapping it does not change
            // that state here.
            if (playlistManager.isBookmarked(song)) {
                itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_bookmark);
                itemHolder.imgPlaylist.setTag(IN_PLAYLIST_TAG);
            } else {
                itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_not_bookmark);
                itemHolder.imgPlaylist.setTag(NOT_IN_PLAYLIST_TAG);
            }

            itemHolder.imgPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row slides out first, and onSongRemoved gets the position only when the
                    // animation ends; with a null actionListener nothing happens.
                    if (actionListener != null) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                actionListener.onSongRemoved(position);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        itemHolder.viewHolder.startAnimation(animation);
                    }
                }
            });

            itemHolder.viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // After the click callback, the song is marked watched and its picture is
                        // dimmed at once, without waiting for a rebind.
                        actionListener.onSongClick(position);
                        playlistManager.markWatched(song);
                        itemHolder.imgTitle.setAlpha(0.8f);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the backing array, so songs must not be null.
        return songs.length;
    }

    /**
     * Returns the backing array itself, including any order changed by onItemMove.
     */
    public Song[] getAll() {
        return songs;
    }

    /**
     * Without storage permission it only asks for it, so the user must tap again. If the file is
     * already on disk, it just brings the tag, the icon and DownloadList back in line. Otherwise,
     * when external storage is mounted, the song is passed to DownloadService under SONG_DOWNLOAD.
     * Starting a download leaves the icon unchanged.
     */
    private void downloadSong(final Song song, final ImageView imgDownload) {
        if (!AppUtils.checkPermission(activity)) {
            AppUtils.requestPermission(activity);
        } else {
            if (songManager.isDownloaded(song)) {
                ToastUtils.showLongToast(activity, "This song was downloaded!");
                imgDownload.setTag(IS_DOWNLOADED);
                downloadList.addSong(song);
                imgDownload.setImageResource(R.drawable.ic_action_delete);
            } else {
                if (!DownloadService.isStorageMounted()) {
                    ToastUtils.showLongToast(activity, "External storage is not available");
                    return;
                }
                final Intent intent = new Intent(activity, DownloadService.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("SONG_DOWNLOAD", song);
                intent.putExtras(bundle);
                activity.startService(intent);
                ToastUtils.showShortToast(activity, "Downloading");
            }
        }
    }

    /**
     * Permission is checked as in downloadSong. If no file is on disk, the tag, the icon and
     * DownloadList are reset to not downloaded; otherwise a confirmation dialog carries out the
     * delete.
     */
    private void deleteDownloadedSong(final Song song, final ImageView imgDownload) {
        if (!AppUtils.checkPermission(activity)) {
            AppUtils.requestPermission(activity);
        } else {
            if (!songManager.isDownloaded(song)) {
                ToastUtils.showLongToast(activity, "This episode hasn't been downloaded!");
                imgDownload.setImageResource(R.drawable.ic_action_download);
                imgDownload.setTag(NOT_DOWNLOADED);
                downloadList.removeSong(song);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Delete file")
                        .setMessage("Are you sure you want to delete this lesson?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a successful delete updates the icon, tag and download
                                // record. changeListener must be set by then, because it is
                                // called without a null check.
                                if (songManager.deleteSong(song)) {
                                    ToastUtils.showShortToast(activity, "Deleted");
                                    imgDownload.setImageResource(R.drawable.ic_action_download);
                                    imgDownload.setTag(NOT_DOWNLOADED);
                                    downloadList.removeSong(song);
                                    changeListener.onPause();
                                } else {
                                    ToastUtils.showShortToast(activity, "Can not delete episode!");
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // The No button does nothing more, and the dialog closes by itself.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    /**
     * Replaces the backing array and redraws every row.
     */
    public void setSongs(final Song[] songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves one song by swapping neighbours step by step, which shifts the songs between the
        // two positions by one. For example, moving from 0 to 2 on [A, B, C, D] gives [B, A, C, D]
        // and then [B, C, A, D]. Equal positions fall to the else branch and swap nothing.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Song tmp = songs[i];
                songs[i] = songs[i + 1];
                songs[i + 1] = tmp;
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Song tmp = songs[i];
                songs[i] = songs[i - 1];
                songs[i - 1] = tmp;
            }
        }
        // The adapter is told of the move before changeListener hears of it.
        notifyItemMoved(fromPosition, toPosition);
        if (changeListener != null) {
            changeListener.onPlay();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The array is left unchanged here, and removing the song from the data is up to
        // changeListener.
        if (changeListener != null) {
            changeListener.onSeek(position);
        }
        notifyItemRemoved(position);
    }

    /**
     * Replaces changeListener; null turns off the move and dismiss notifications.
     */
    public void setOnItemTouchAction(final PlaybackListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Replaces actionListener, including the no-op one set in the constructor.
     */
    public void setOnSongAction(final OnSongActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
