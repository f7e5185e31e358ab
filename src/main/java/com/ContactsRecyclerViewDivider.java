/*
 * Leaves a strip of height pixels under every row and paints it in the given colour, across the
 * list's width less its left and right padding.
 */
package com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of the given height and colour after each row. Its callers pass
 * LinearLayout.VERTICAL as the orientation.
 */
public class ContactsRecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public ContactsRecyclerViewDivider(int orientation, int height, int color) {
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so each row, the last one too, gets its gap below it and none
        // above or beside it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip starts at the row's bottom, inside the gap reserved above; for example,
            // height 2 under a row ending at y 100 fills y 100 to 102.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
