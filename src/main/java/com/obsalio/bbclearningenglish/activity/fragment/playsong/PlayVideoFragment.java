/*
 * Plays one song's media link in a VideoView with the system playback controls and shows a
 * blocking progress dialog until the video is ready or fails. newInstance puts the song into the
 * arguments, and setupViews reads it back, sets the toolbar title, wires the back arrow to the
 * activity, shows the dialog and then gives the parsed URI to the view. Playback starts only from
 * the prepared callback, so nothing plays until the player reports ready.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public class PlayVideoFragment extends BaseFragment {


    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Song song;
    private ProgressDialog dialog;

    /**
     * The song goes into the Bundle as a Serializable under the "Song" key, which is the key
     * setupViews reads.
     */
    public static PlayVideoFragment newInstance(Song song) {
        PlayVideoFragment fragment = new PlayVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("Song", song);
        fragment.setArguments(args);

        return fragment;
    }

    public PlayVideoFragment() {
        // Required empty public constructor
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        if (getArguments() != null) {
            song = (Song) getArguments().getSerializable("Song");
        } else {
            // With no arguments an empty Song is used, so the rest of setupViews still has an
            // object to read from.
            song = new Song();
        }
        toolbar.setTitle(song.getName());

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // The dialog cannot be cancelled. The prepared and error listeners below dismiss it, as do a
        // failed URI and the end of the view.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.progress_video_loading));
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

        try {
            MediaController controller = new MediaController(getContext());
            // Anchoring to the video view places the playback controls over it.
            controller.setAnchorView(videoView);
            song.getAudio_link();
            Uri video = Uri.parse(song.getAudio_link());
            videoView.setMediaController(controller);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            e.getMessage();
            // A failure while parsing or setting the URI is logged, not rethrown, and closes the
            // dialog, so the screen stays usable.
            Analytics.logException(e);
            dialog.dismiss();
        }

        // The listeners are set after setVideoURI. The prepared callback starts playback and
        // closes the dialog, and the error callback only closes it.
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                dialog.dismiss();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dialog.dismiss();
                // Returning false leaves the error unhandled here, so VideoView applies its own
                // default error handling.
                return false;
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view so that it does not outlive the screen it was
        // shown for; dismissing a dialog that is already closed has no effect.
        dialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initViewComponents(View mainView) {

    }


}
