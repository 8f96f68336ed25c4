/*
 * Linear list layout whose smooth scroll runs at a fixed physical speed and stops with the target
 * item's start placed scrollOffset pixels past the start of the list, whatever snap preference is
 * requested.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyCustomLayoutManager extends LinearLayoutManager{
    private Context context;

    /**
     * Pixels between the list's start and the target item when a smooth scroll ends; a negative
     * value leaves the item partly before the start.
     */
    public int scrollOffset = 0;

    public MyCustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyCustomLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                int dpi = displayMetrics.densityDpi;
                // 300 ms per inch: at 480 dpi each pixel takes 0.625 ms, so a 480 px scroll lasts
                // about 300 ms.
                return 300f / dpi;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Moves the view so its start ends at boxStart + scrollOffset; viewStart 900,
                // boxStart 0 and scrollOffset 100 give dt -800, leaving the item 100 px below the
                // top.
                return (boxStart - viewStart) + scrollOffset;
            }

        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
