package com.o12s.musiccare.dnd;

import android.support.v7.widget.RecyclerView;

/**
 * ItemAdapter calls this on ACTION_DOWN on a row's drag handle.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
