/*
 * Pads every item by the same amount, whatever its position in the grid.
 */
package com.caltemex.dj_ofd_reader.selectImage.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space pixels on every side of each item.
 */
public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceGridItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add space, so inner gaps are twice space while the outer edges
        // get it only once.
        outRect.set(space, space, space, space);
    }
}
