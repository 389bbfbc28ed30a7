/*
 * A LinearLayoutManager that tries to size the RecyclerView to its content by measuring every
 * adapter item. Item sizes are summed along the orientation, and the first item sets the size
 * across it. The result is used only when the content is smaller than the space offered in both
 * directions; otherwise the default measuring runs.
 */
package com.teldera.buslondon.library.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Reused buffer that measureChild fills for each item: index 0 is the width and index 1 the
     * height, both including margins.
     */
    private int[] childSize = new int[2];

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // Every item is measured, not just the visible ones, so the cost grows with item count.
        // The count is the layout state's: the recycler serves only positions the state knows.
        for (int i = 0; i < state.getItemCount(); ++i) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            // Example, horizontal: items of 100x40, 120x50 and 80x30 give a width of 300 and a
            // height of 40, taken from the first item only.
            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height += childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }
        // With an UNSPECIFIED spec of size 0 this test fails, so the default measuring runs.
        if (height < heightSize && width < widthSize) {
            switch (widthMode) {
                // Only EXACTLY changes the value: with a width spec of EXACTLY 1080 and content of
                // 300, the width becomes 1080. The other cases have no statements, so AT_MOST and
                // UNSPECIFIED keep the content size.
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] dimensions) {
        // The recycler creates or binds a view for the position, even when that item is not on
        // screen.
        View view = recycler.getViewForPosition(position);

        // Measure with margins so the child's margins are taken into account
        super.measureChildWithMargins(view, 0, 0);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingStart() + getPaddingEnd() + getDecoratedLeft(view) + getDecoratedRight(view),
                    p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom() + getPaddingBottom() + getDecoratedBottom(view),
                    p.height);
            view.measure(childWidthSpec, childHeightSpec);
            // Decorated size plus margins, the space the item takes in the summed totals.
            dimensions[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
            dimensions[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin +
                    p.topMargin;
            // Hands the view back to the recycler so a later layout pass can reuse it.
            recycler.recycleView(view);
        }
    }
}
