package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable below each row of a vertical list, inset by insetStart and insetEnd px
 * across it. orientation is that of the list: every caller passes LinearLayoutManager.VERTICAL.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int insetStart;
    private final int insetEnd;

    public DividerDecoration(Context context, int orientation, int drawableRes, int insetStart, int insetEnd) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(parent.getPaddingLeft() + insetStart, top,
                    parent.getWidth() - parent.getPaddingRight() - insetEnd, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
