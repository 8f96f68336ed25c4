/*
 * Looks up the six views of a song row and stores them on ListSongAdapter.RecyclerItemViewHolder
 * when that holder calls ButterKnife.bind, and nulls them again in unbind. Each lookup throws
 * IllegalStateException if the layout lacks the id or holds a view of another type.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.obsalio.bbclearningenglish.R;

public class ListSongAdapter$RecyclerItemViewHolder_ViewBinding implements Unbinder {
  private ListSongAdapter.RecyclerItemViewHolder target;

  @UiThread
  public ListSongAdapter$RecyclerItemViewHolder_ViewBinding(ListSongAdapter.RecyclerItemViewHolder target,
      View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.label, "field 'text'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.desc, "field 'description'", TextView.class);
    target.imgTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'imgTitle'", NetworkImageView.class);
    target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload, "field 'imgDownload'", ImageView.class);
    // The layout id is imgPlayList while the holder field is imgPlaylist; only the id has to exist
    // in the inflated layout.
    target.imgPlaylist = Utils.findRequiredViewAsType(source, R.id.imgPlayList, "field 'imgPlaylist'", ImageView.class);
    target.txtWatched = Utils.findRequiredViewAsType(source, R.id.txt_watched, "field 'txtWatched'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListSongAdapter.RecyclerItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of nulling the fields twice.
    this.target = null;

    target.text = null;
    target.description = null;
    target.imgTitle = null;
    target.imgDownload = null;
    target.imgPlaylist = null;
    target.txtWatched = null;
  }
}
