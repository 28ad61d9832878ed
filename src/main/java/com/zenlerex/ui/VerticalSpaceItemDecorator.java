/*
 * Adds a bottom offset of the given size to each row except the last, so space appears only
 * between rows.
 */
package com.zenlerex.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space below every row but the last.
 */
public class VerticalSpaceItemDecorator extends RecyclerView.ItemDecoration {
    private final int space;

    public VerticalSpaceItemDecorator(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares against the state's item count. With 5 items, the row at position 4 gets no
        // offset.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
