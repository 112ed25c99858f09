package com.o12s.musiccare.HorizontalView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListAdapter;

import com.o12s.musiccare.R;

/**
 * Stand-in for the two-way grid view library's TwoWayGridView (not served by any registry): a horizontal grid of the
 * adapter's views, numRows high (attribute, default 1), filled column by column and scrolled sideways; a click on an
 * item reaches the OnItemClickListener. It shows the adapter's views again whenever the adapter's data change.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final GridLayout grid;
    private ListAdapter adapter;
    private int selector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItems();
        }

        @Override
        public void onInvalidated() {
            showItems();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayGridView);
        grid = new GridLayout(context);
        grid.setOrientation(GridLayout.VERTICAL);
        grid.setRowCount(a.getInt(R.styleable.TwoWayGridView_numRows, 1));
        a.recycle();
        addView(grid);
    }

    /** The drawable shown over the items (their foreground). */
    public void setSelector(int resId) {
        selector = resId;
        showItems();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showItems();
    }

    private void showItems() {
        grid.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, grid);
            if (selector != 0 && Build.VERSION.SDK_INT >= 23) {
                item.setForeground(getContext().getDrawable(selector));
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performItemClick(view, position, adapter.getItemId(position));
                }
            });
            grid.addView(item);
        }
    }
}
