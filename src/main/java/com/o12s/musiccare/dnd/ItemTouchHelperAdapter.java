/*
 * Lets the touch callback forward item moves and dismissals to the adapter.
 */
package com.o12s.musiccare.dnd;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
