/*
 * Puts the layout's list view into a PlaylistInfoFragment's listView field and clears that field
 * on unbind, after which the binding holds no target.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.widget.ListView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class PlaylistInfoFragment_ViewBinding implements Unbinder {
  private PlaylistInfoFragment target;

  @UiThread
  public PlaylistInfoFragment_ViewBinding(PlaylistInfoFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistInfoFragment target = this.target;
    // A repeated unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
