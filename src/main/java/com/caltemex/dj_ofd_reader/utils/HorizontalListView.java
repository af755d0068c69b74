/*
 * Shows every view of a ListAdapter side by side in one scrollable row. The constructor puts a
 * horizontal LinearLayout inside the scroll view. setAdapter swaps the observer to the new adapter
 * and fills the row, and each change notice clears and refills it.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal scrolling row of the adapter's views, rebuilt whenever the adapter notifies.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds one direct child, so all item views go into this container.
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering the old adapter keeps its later notices from rebuilding the row.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // adapter must not be null; it is dereferenced here and again in rebuild.
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    private void rebuild() {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null and every item is built on each rebuild, so no view is
            // recycled and the cost grows with the adapter's size.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
