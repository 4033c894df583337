/*
 * Pads every RecyclerView item by half the space on all four sides.
 */
package net.brarinex.easywalking.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间隔 (像素)
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public DividerItemDecoration() {
        // Default space is 10 pixels.
        this(10);
    }

    public DividerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours add their halves: space 10 gives 5 at each edge and 10 between items; an odd
        // 11 rounds down to 5 and 10.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
