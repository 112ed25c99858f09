/*
 * Callback pair for a click or long click on the item at position.
 */
package com.o12s.musiccare.adapter;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
