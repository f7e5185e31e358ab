package com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A divider of the given height and colour after each row (LinearLayout.VERTICAL), or after each
 * column (LinearLayout.HORIZONTAL).
 */
public class ContactsRecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int height;
    private final Paint paint = new Paint();

    public ContactsRecyclerViewDivider(int orientation, int height, int color) {
        this.orientation = orientation;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayout.VERTICAL)
            outRect.set(0, 0, 0, height);
        else
            outRect.set(0, 0, height, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayout.VERTICAL)
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            else
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + height, parent.getHeight() - parent.getPaddingBottom(), paint);
        }
    }
}
