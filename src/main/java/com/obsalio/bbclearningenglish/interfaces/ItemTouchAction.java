/*
 * Callbacks for deleting an item at a position, moves, and refreshes.
 */
package com.obsalio.bbclearningenglish.interfaces;

public interface ItemTouchAction {
    void deleteItem(int itemPosition);
    void onMoveItem();
    void update();
}
