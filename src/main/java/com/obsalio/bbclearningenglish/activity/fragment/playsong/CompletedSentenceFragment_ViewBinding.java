/*
 * Binds CompletedSentenceFragment's WebView, error box, error text and reload button from the
 * inflated layout. Reload clicks go to the fragment's onClick through a debouncing listener, which
 * ignores repeat clicks that come too close together. unbind clears every bound field and the
 * listener, and it can run once per binding; a second call throws.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class CompletedSentenceFragment_ViewBinding implements Unbinder {
  private CompletedSentenceFragment target;

  /**
   * The same view as target.btnReload, held here as well so that unbind can still detach the
   * listener after the fragment's field is cleared.
   */
  private View reloadView;

  @UiThread
  public CompletedSentenceFragment_ViewBinding(final CompletedSentenceFragment target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.errorView = Utils.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'onClick'");
    target.btnReload = view;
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
    CompletedSentenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.webView = null;
    target.errorView = null;
    target.txtError = null;
    target.btnReload = null;

    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
