/*
 * Forwards ItemTouchHelper gestures to an ItemTouchHelperAdapter, turning each drag step into a
 * move between two adapter positions and each finished swipe into a dismissal at one position.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.obsalio.bbclearningenglish.interfaces.ItemTouchHelperAdapter;

/**
 * Rows are dragged up or down to reorder (long press) and swiped left or right to remove.
 */
public class SongTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;

    public SongTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every row can be dragged vertically and swiped horizontally; START and END follow the
        // layout direction rather than fixed left and right.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        // Always true, so ItemTouchHelper treats every drag step as a completed move.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
