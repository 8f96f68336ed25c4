/*
 * Receives item moves between two positions and dismissal at one position.
 */
package com.obsalio.bbclearningenglish.interfaces;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
