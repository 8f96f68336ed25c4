/*
 * Attaches CommentFragment's WebView and error box from an inflated layout and sends clicks on the
 * reload button to its onClick; unbind undoes all of this. The constructor throws if any of the
 * three ids is missing from the source view. unbind can run once per binding, and a second call
 * throws because target is already null.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class CommentFragment_ViewBinding implements Unbinder {
  private CommentFragment target;

  /**
   * The fragment keeps no field for this button, so it is held here so that unbind can remove its
   * click listener.
   */
  private View reloadView;

  @UiThread
  public CommentFragment_ViewBinding(final CommentFragment target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.errorView = Utils.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'onClick'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.webView = null;
    target.errorView = null;

    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
