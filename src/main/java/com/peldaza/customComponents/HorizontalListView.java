/*
 * Builds every item view at once into one inner LinearLayout held by the scroll view. Each view
 * gets a click handler that captures its index. The listener is read only when a tap happens, so
 * setOnItemClickListener may be called before or after setAdapter.
 */
package com.peldaza.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's item views. A tap on an item reports its position.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The scroll view's only child. A LinearLayout defaults to horizontal orientation, which
     * places the items side by side.
     */
    private final LinearLayout row;
    private OnItemClickListener onItemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Replaces the row's items with the adapter's views.
     */
    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing a null convertView means no views are recycled; each item view is built
            // fresh.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so the latest listener set receives the
                    // position.
                    onItemClickListener.onItemClick(position);
                }
            });
            row.addView(item);
        }
    }
}
