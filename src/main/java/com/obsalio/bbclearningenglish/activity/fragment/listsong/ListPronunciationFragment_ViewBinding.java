/*
 * Looks up each view the fragment needs in the inflated layout, assigns it to the matching field,
 * and routes clicks on the refresh button to the fragment's onClick. unbind undoes all of this: it
 * clears those fields and the button listener so the views no longer reference the fragment. The
 * fragment's fields are null until the constructor runs and again after unbind.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

public class ListPronunciationFragment_ViewBinding implements Unbinder {
    private ListPronunciationFragment target;
    /**
     * Kept only so unbind can detach the click listener.
     */
    private View refreshButton;

    @UiThread
    public ListPronunciationFragment_ViewBinding(final ListPronunciationFragment target, View source) {
        this.target = target;
        // A required lookup fails with an exception if the id is missing or the view has the wrong
        // type, so the layout must contain all of these ids.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
        target.viewBoxError = Utils.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxError'");
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", ListSwipeRefreshLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
        this.refreshButton = view;
        // A debouncing listener drops a tap that arrives while an earlier click is still being
        // handled, so a double tap starts one load, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.onClick(p);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ListPronunciationFragment listPronunciationFragment = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (listPronunciationFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        listPronunciationFragment.listView = null;
        listPronunciationFragment.viewBoxError = null;
        listPronunciationFragment.swipeRefreshLayout = null;
        listPronunciationFragment.toolbar = null;
        // Removing the listener releases the anonymous class, which holds a reference to the
        // fragment.
        this.refreshButton.setOnClickListener(null);
        this.refreshButton = null;
    }
}
