/*
 * Binds the five view fields of PlaylistFragment by id from an inflated root view and clears them
 * again on unbind. Butter Knife's findRequiredView helpers throw if an id is missing from the
 * layout or has the wrong type. unbind works once, because it nulls target.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  @UiThread
  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.viewBoxEmpty = Utils.findRequiredViewAsType(source, R.id.box_error_load_data, "field 'viewBoxEmpty'", TextView.class);
    target.imgChecked = Utils.findRequiredViewAsType(source, R.id.img_read, "field 'imgChecked'", ImageView.class);
    // layoutGuide is a plain View, so no type is checked.
    target.layoutGuide = Utils.findRequiredView(source, R.id.layout_guide, "field 'layoutGuide'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.viewBoxEmpty = null;
    target.imgChecked = null;
    target.layoutGuide = null;
    target.toolbar = null;
  }
}
