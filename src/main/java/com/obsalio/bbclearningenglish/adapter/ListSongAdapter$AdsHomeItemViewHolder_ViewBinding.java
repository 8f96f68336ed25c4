/*
 * Fills and clears the view fields of ListSongAdapter.AdsHomeItemViewHolder for ButterKnife. The
 * constructor looks up four views by id in the given root and stores them on the holder, and
 * unbind drops them again. Utils.findRequiredViewAsType throws IllegalStateException if an id is
 * absent or the view has another type; the quoted field text only appears in that message. The
 * holder is kept only until unbind, so unbind may run once and a second call throws.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.obsalio.bbclearningenglish.R;

public class ListSongAdapter$AdsHomeItemViewHolder_ViewBinding implements Unbinder {
  private ListSongAdapter.AdsHomeItemViewHolder target;

  @UiThread
  public ListSongAdapter$AdsHomeItemViewHolder_ViewBinding(ListSongAdapter.AdsHomeItemViewHolder target,
      View source) {
    this.target = target;

    target.nativeAdTitle = Utils.findRequiredViewAsType(source, R.id.native_ad_title, "field 'nativeAdTitle'", TextView.class);
    target.nativeAdBody = Utils.findRequiredViewAsType(source, R.id.native_ad_body, "field 'nativeAdBody'", TextView.class);
    target.nativeAdMedia = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'nativeAdMedia'", NetworkImageView.class);
    target.nativeAdCallToAction = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListSongAdapter.AdsHomeItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nativeAdTitle = null;
    target.nativeAdBody = null;
    target.nativeAdMedia = null;
    target.nativeAdCallToAction = null;
  }
}
