/*
 * Looks up the player screen's controls in an inflated layout and stores them in
 * PlaySongFragment's fields: the seek bar, the playback buttons, the time and speed texts, the
 * title, the page indicator, the pager and the toolbar. No listeners are attached here; this class
 * only sets references. unbind nulls the same fourteen fields, so the fragment keeps no references
 * to views after its view is gone.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.view.CirclePageIndicator;

public class PlaySongFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private PlaySongFragment target;

  @UiThread
  public PlaySongFragment_ViewBinding(PlaySongFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view is
    // not of the requested class. A layout that drops or changes the type of any of these views
    // therefore fails here, at bind time.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_progress, "field 'seekBar'", SeekBar.class);
    target.playPauseBtn = Utils.findRequiredViewAsType(source, R.id.play_or_pause, "field 'playPauseBtn'", ImageView.class);
    target.stopBtn = Utils.findRequiredViewAsType(source, R.id.btnStop, "field 'stopBtn'", ImageView.class);
    target.curTimeTxt = Utils.findRequiredViewAsType(source, R.id.txt_current_time, "field 'curTimeTxt'", TextView.class);
    target.totalTimeTxt = Utils.findRequiredViewAsType(source, R.id.txt_total_time, "field 'totalTimeTxt'", TextView.class);
    target.txtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'txtToolbarTitle'", TextView.class);
    target.preBtn = Utils.findRequiredViewAsType(source, R.id.play_pre, "field 'preBtn'", ImageView.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.play_next, "field 'nextBtn'", ImageView.class);
    target.playModeBtn = Utils.findRequiredViewAsType(source, R.id.play_mode, "field 'playModeBtn'", ImageView.class);
    target.speedTxt = Utils.findRequiredViewAsType(source, R.id.txt_speed, "field 'speedTxt'", TextView.class);
    // Bound as a plain View, so a view of any type with this id is accepted.
    target.viewBalance = Utils.findRequiredView(source, R.id.txt_balance_speed, "field 'viewBalance'");
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.layout_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pagerInfo, "field 'pager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaySongFragment target = this.target;
    // Guards against clearing twice. target is nulled before the fields are, so the binding holds
    // no reference to the fragment afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.seekBar = null;
    target.playPauseBtn = null;
    target.stopBtn = null;
    target.curTimeTxt = null;
    target.totalTimeTxt = null;
    target.txtToolbarTitle = null;
    target.preBtn = null;
    target.nextBtn = null;
    target.playModeBtn = null;
    target.speedTxt = null;
    target.viewBalance = null;
    target.circlePageIndicator = null;
    target.pager = null;
    target.toolbar = null;
  }
}
