/*
 * Lets pull-to-refresh start only when the RecyclerView passed to setRecyclerView is scrolled to
 * its top, because SwipeRefreshLayout blocks the gesture whenever canChildScrollUp returns true.
 * Until a RecyclerView is set, the gesture stays blocked.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout that decides whether its RecyclerView child can still scroll up.
 */
public class ListSwipeRefreshLayout extends SwipeRefreshLayout {

    RecyclerView recyclerView;

    public ListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Public methods
    @Override
    public boolean canChildScrollUp() {
        if (recyclerView == null)
            return true;

        View view = recyclerView;
        // From API 14 the platform answers directly, and -1 asks about scrolling up.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int firstVisibleItem;
                if (lm instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                } else {
                    firstVisibleItem = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
                }

                // If the first visible position is 0, its top is at 0 and the top padding is 8,
                // the list can still scroll up. With its top at 8 it is at the start. An empty
                // list counts as not scrollable.
                return (recyclerView.getChildCount() > 0) &&
                        (firstVisibleItem > 0 || recyclerView.getChildAt(0).getTop() < recyclerView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

}
