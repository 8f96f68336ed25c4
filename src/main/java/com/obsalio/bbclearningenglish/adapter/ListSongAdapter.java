/*
 * Feeds a RecyclerView with song rows and, when a NativeAdsManager is set, native ad rows placed
 * every adInterval positions starting at adOffset. getItemCount, getItemViewType and getRealPos
 * share one arithmetic, so each adapter position is either an ad slot or an index into songs. All
 * three fall back to a plain one-to-one list while adsManager is null. Each song row wires its own
 * click handlers: the download icon starts DownloadService or deletes a stored file, the bookmark
 * icon toggles BookmarkManager, and the row click notifies listener and marks the song watched. An
 * ad fetched for a row is cached by position, so a rebound row keeps its ad.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ListSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Icon state markers stored with setTag and compared by reference, so each must be its own
     * Object instance; the download and bookmark listeners read them to decide what a tap means.
     */
    public static final Object BOOKMARK_TAG = new Object();
    public static final Object NOT_BOOKMARK_TAG = new Object();
    private static final Object DELETE_TAG = new Object();
    static final Object DOWNLOAD_TAG = new Object();
    final Activity activity;
    /**
     * Replaced by the caller; the empty array gives zero rows until songs are assigned.
     */
    public Song[] songs = new Song[]{};
    /**
     * The constructor overwrites both values with 0, so ad placement stays off until a caller sets
     * them after construction.
     */
    public int adInterval = 10;
    public int adOffset = 2;
    /**
     * Null means ads are off: the row count, view types and position mapping all read this field,
     * so assigning it changes how every position maps.
     */
    public NativeAdsManager adsManager;
    public SongClickListener listener;
    DownloadManager downloadManager;
    DownloadList downloadList;
    private BookmarkManager bookmarkManager;
    /**
     * Keyed by adapter position, not by song, so the same slot shows the same ad on every bind.
     */
    private Map<Integer, NativeAd> adCache;

    public ListSongAdapter(final Activity activity){
        this.downloadManager = DownloadManager.getInstance(activity);
        this.songs = new Song[]{};
        // With adInterval 0, getItemCount, getItemViewType and getRealPos treat the list as songs
        // only, even if adsManager is set.
        this.adInterval = 0;
        this.adOffset = 0;

        this.activity = activity;
        bookmarkManager = BookmarkManager.getInstance(this.activity);
        downloadList = DownloadList.getInstance(this.activity);
        // A no-op listener keeps the row click path running, so taps still mark songs watched when
        // the caller installs none.
        listener = new SongClickListener() {
            @Override
            public void onSongClick(Song song) {
            }
        };
        adCache = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 comes only from getItemViewType for ad slots while an adsManager exists; every
        // other type gets a song row.
        if(viewType == 2){
            View adsView = LayoutInflater.from(activity).inflate(R.layout.ads_native_v2, parent, false);
            return new AdsNativeItemViewHolder(adsView);
        }else {

            View itemView = LayoutInflater.from(activity).inflate(R.layout.list_song_item, parent, false);
            return new RecyclerItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecyclerItemViewHolder) {
            // Map the adapter position to an index in songs by removing the ad slots before it.
            if(!isAdsDisabled()){
                int realPos = getRealPos(position);
                position = realPos;
            }

            // Guards the array index; a row that maps past the end keeps whatever it showed
            // before.
            if(position >= songs.length) return;

            final Song song = songs[position];
            final RecyclerItemViewHolder itemHolder = (RecyclerItemViewHolder) holder;
            itemHolder.text.setText(song.getName());
            itemHolder.imgTitle.setDefaultImageResId(R.drawable.bg_loading);
            itemHolder.imgTitle.setErrorImageResId(R.drawable.bg_loading);
            itemHolder.imgTitle.setImageUrl(song.getImage_link(), ImageLoaderHolder.getImageLoader(activity));
            itemHolder.description.setText(song.getDesc());
            // Both branches set visibility and alpha because holders are reused for other songs
            // and would keep the last song's state.
            if(bookmarkManager.isWatched(song)){
                itemHolder.txtWatched.setVisibility(View.VISIBLE);
                itemHolder.imgTitle.setAlpha(0.8f);
            }else {
                itemHolder.txtWatched.setVisibility(View.GONE);
                itemHolder.imgTitle.setAlpha(1.0f);
            }

            // Download icon
            if(!downloadManager.isDownloaded(song)) {
                // The tag records what the next tap does: DOWNLOAD_TAG for a song not on disk,
                // DELETE_TAG for one that is.
                itemHolder.imgDownload.setImageResource(R.drawable.ic_action_download);
                itemHolder.imgDownload.setTag(DOWNLOAD_TAG);
            }else{
                itemHolder.imgDownload.setImageResource(R.drawable.ic_action_delete);
                itemHolder.imgDownload.setTag(DELETE_TAG);
            }
            itemHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ImageView imageView = (ImageView) v;
                    // Decides by the tag set at bind or by earlier taps; both branches then
                    // re-check isDownloaded and repair the icon if the disk state has changed
                    // since.
                    if (itemHolder.imgDownload.getTag() != DELETE_TAG) {
                        // Without storage permission the tap only requests it; the user has to tap
                        // again after granting.
                        if (AppUtils.checkPermission(activity)) {
                            if (downloadManager.isDownloaded(song)) {
                                ToastUtils.showLongToast(activity, "This episode has been downloaded!");
                                // The file exists although the icon offered download: switch to
                                // the delete state and record the song in downloadList.
                                imageView.setTag(DELETE_TAG);
                                downloadList.addSong(song);
                                imageView.setImageResource(R.drawable.ic_action_delete);
                            } else {
                                if (DownloadService.isStorageMounted()) {
                                    // The song reaches DownloadService as a Serializable extra
                                    // under SONG_DOWNLOAD; the icon keeps DOWNLOAD_TAG here, so it
                                    // turns to delete only on a later bind or tap.
                                    Intent serviceIntent = new Intent( activity,
                                            DownloadService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("SONG_DOWNLOAD", song);
                                    serviceIntent.putExtras(bundle);
                                    activity.startService(serviceIntent);
                                    ToastUtils.showShortToast(activity, "Downloading");
                                } else {
                                    ToastUtils.showLongToast(activity, "External storage is not available");
                                }
                            }
                        } else {
                            AppUtils.requestPermission(activity);
                        }
                    } else {
                        if (AppUtils.checkPermission(activity)) {
                            if (downloadManager.isDownloaded(song)) {
                                // Deletion waits for confirmation; the negative button does
                                // nothing, leaving icon and lists unchanged.
                                new AlertDialog.Builder(activity)
                                        .setTitle("Delete file")
                                        .setMessage("Are you sure you want to delete this lesson?")
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Only a successful deleteSong resets the icon and
                                                        // removes the song from downloadList; on failure
                                                        // both stay in the delete state.
                                                        if (downloadManager
                                                                .deleteSong(song)) {
                                                            ToastUtils.showShortToast(
                                                                    activity, "Deleted");
                                                            imageView.setImageResource(R.drawable.ic_action_download);
                                                            imageView.setTag(DOWNLOAD_TAG);
                                                            downloadList.removeSong(song);
                                                        } else {
                                                            ToastUtils
                                                                    .showShortToast(
                                                                            activity, "Can not delete episode!");
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(android.R.string.no,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                    }
                                                })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                // The icon offered delete but no file exists: reset to the
                                // download state and drop the song from downloadList.
                                ToastUtils.showLongToast(activity, "This episode hasn't been downloaded!");
                                imageView.setImageResource(R.drawable.ic_action_download);
                                imageView.setTag(DOWNLOAD_TAG);
                                downloadList.removeSong(song);
                            }
                        } else {
                            AppUtils.requestPermission(activity);
                        }
                    }
                }
            });

            // Bookmark icon
            if (bookmarkManager.isBookmarked(song)) {
                itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_bookmark);
                itemHolder.imgPlaylist.setTag(BOOKMARK_TAG);

            }else {
                itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_not_bookmark);
                itemHolder.imgPlaylist.setTag(NOT_BOOKMARK_TAG);
            }
            itemHolder.imgPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;
                    // Toggles from the tag rather than asking bookmarkManager again, so the icon
                    // and the stored bookmark stay in step only through this listener and the bind
                    // above.
                    if(imageView.getTag() == BOOKMARK_TAG){
                        bookmarkManager.removeBookmark(song);
                        imageView.setImageResource(R.drawable.ic_action_not_bookmark);
                        imageView.setTag(NOT_BOOKMARK_TAG);
                    }else {
                        bookmarkManager.addBookmark(song);
                        imageView.setImageResource(R.drawable.ic_action_bookmark);
                        imageView.setTag(BOOKMARK_TAG);
                    }
                }
            });
            // Captures the mapped song index, not the adapter position, for the row click.
            final int songIndex = position;
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    if(listener != null){
                        // Reads songs at click time through songIndex, while markWatched uses the
                        // song captured at bind time.
                        listener.onSongClick(songs[songIndex]);
                        bookmarkManager.markWatched(song);
                        // set item is viewed
                        itemHolder.imgTitle.setAlpha(0.8f);
                    }
                }
            });
        }else if(holder instanceof AdsNativeItemViewHolder && adsManager != null){
            AdsNativeItemViewHolder adsHolder = (AdsNativeItemViewHolder) holder;
            NativeAd ad;
            // A position that already showed an ad reuses it, so scrolling back does not advance
            // the manager to another ad.
            if(adCache.containsKey(position)){
                ad = adCache.get(position);
            }else {
                NativeAdsManager manager = adsManager;
                if (manager.getUniqueNativeAdCount() == 0) {
                    // no ad loaded yet: the row stays empty until it is bound again
                    return;
                } else {
                    // take the loaded ads in turn, using a copy once every ad has been shown
                    ad = manager.nextNativeAd();
                }
                // Cached only once an ad was obtained; an empty manager leaves the position
                // uncached so a later bind can try again.
                adCache.put(position, ad);
            }

            // Set the Text.
            adsHolder.nativeAdTitle.setText(ad.getAdTitle());
            adsHolder.nativeAdSocialContext.setText(ad.getAdSocialContext());
            adsHolder.nativeAdBody.setText(ad.getAdBody());
            adsHolder.nativeAdCallToAction.setText(ad.getAdCallToAction());

            // Download and display the ad icon.
            NativeAd.Image adIcon = ad.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, adsHolder.nativeAdIcon);

            // Download and display the cover image.
            adsHolder.nativeAdMedia.setNativeAd(ad);

            // Add adChoices icon
            adsHolder.adChoicesContainer.removeAllViews();
            if(adsHolder.adChoicesContainer.getChildCount() == 0) {
                // The container is emptied first, so a recycled holder shows this ad's icon only.
                AdChoicesView adChoicesView = new AdChoicesView(activity, ad);
                adsHolder.adChoicesContainer.addView(adChoicesView);
            }

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the call-to-action button respond to clicks, although the whole
            // row is registered as the ad view.
            clickableViews.add(adsHolder.nativeAdTitle);
            clickableViews.add(adsHolder.nativeAdCallToAction);
            ad.registerViewForInteraction(adsHolder.itemView, clickableViews);
        }
    }

    /**
     * Counts one ad slot at adOffset and one every adInterval after it, with adInterval - 1 songs
     * between two ads. Example: 21 songs with offset 2 and interval 10 give 21 + 19/9 + 1 = 24
     * rows, with ads at 2, 12 and 22.
     */
    @Override
    public int getItemCount() {
        // With fewer songs than adOffset no ad slot fits, so the count is just the songs.
        boolean less = songs.length < adOffset;
        if(!isAdsDisabled() && adInterval!=0 && !less){
            // Another example: 5 songs, offset 2 and interval 10 give 5 + 3/9 + 1 = 6 rows, songs
            // at 0, 1 and 3 to 5 with the ad at 2.
            return songs.length + ((songs.length - adOffset) / (adInterval - 1)) + 1;
        }
        return songs.length;
    }

    @Override
    public int getItemViewType(int position) {
        // An ad slot is adOffset plus a whole multiple of adInterval; with offset 2 and interval
        // 10, positions 2, 12 and 22 return 2 and all others return 1.
        if(!isAdsDisabled() && adInterval > 0 && position >= adOffset && (position - adOffset) % adInterval == 0) {
            if(adsManager != null) {
                return 2;
            }
        }
        return 1;
    }

    private boolean isAdsDisabled(){
        return adsManager == null;
    }

    /**
     * Subtracts the ad slots at or before position. Example with offset 2 and interval 10:
     * position 13 gives (13 - 2) / 10 + 1 = 2 ads, so song 11; positions below adOffset map to
     * themselves.
     */
    private int getRealPos(int position) {
        return adInterval == 0 || position < adOffset ?
                position : position - ((position - adOffset) / adInterval + 1);
    }

    /**
     * Receives the song of a tapped row; the adapter calls it just before marking that song
     * watched.
     */
    public interface SongClickListener{
        void onSongClick(Song song);
    }


    /**
     * View Holder
     */
    class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.label)
        TextView text;

        @BindView(R.id.desc)
        TextView description;

        @BindView(R.id.img_title)
        NetworkImageView imgTitle;

        @BindView(R.id.imgDownload)
        ImageView imgDownload;

        @BindView(R.id.imgPlayList)
        ImageView imgPlaylist;

        @BindView(R.id.txt_watched)
        TextView txtWatched;

        /**
         * Holds the same view passed to super and is the target of the row click listener.
         */
        public View itemView;

        public RecyclerItemViewHolder(View view) {
            super(view);
            itemView = view;
            // Fills the @BindView fields through
            // ListSongAdapter$RecyclerItemViewHolder_ViewBinding, which throws if list_song_item
            // lacks one of the ids.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Ad row holder whose media view is a Volley NetworkImageView; its fields are filled through
     * ListSongAdapter$AdsHomeItemViewHolder_ViewBinding.
     */
    class AdsHomeItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.native_ad_title)
        TextView nativeAdTitle;
        @BindView(R.id.native_ad_body)
        TextView nativeAdBody;
        @BindView(R.id.native_ad_media)
        NetworkImageView nativeAdMedia;
        @BindView(R.id.native_ad_call_to_action)
        Button nativeAdCallToAction;

        protected AdsHomeItemViewHolder() {
            super(null);
        }
    }

    /**
     * Holder for the ads_native_v2 rows created for view type 2; ButterKnife.bind fills its fields
     * through ListSongAdapter$AdsNativeItemViewHolder_ViewBinding.
     */
    class AdsNativeItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.native_ad_icon)
        ImageView nativeAdIcon;
        @BindView(R.id.native_ad_title)
        TextView nativeAdTitle;
        @BindView(R.id.native_ad_body)
        TextView nativeAdBody;
        @BindView(R.id.native_ad_media)
        MediaView nativeAdMedia;
        @BindView(R.id.native_ad_call_to_action)
        Button nativeAdCallToAction;
        @BindView(R.id.native_ad_social_context)
        TextView nativeAdSocialContext;
        @BindView(R.id.ad_choices_container)
        LinearLayout adChoicesContainer;

        View itemView;

        public AdsNativeItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
