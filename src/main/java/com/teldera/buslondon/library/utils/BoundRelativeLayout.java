/*
 * Limits how large this RelativeLayout can be measured, using optional width and height bounds
 * read once from the BoundView attributes and applied before RelativeLayout's normal measuring.
 */
package com.teldera.buslondon.library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teldera.buslondon.R;

public class BoundRelativeLayout extends RelativeLayout {

    private final int maxWidth;
    private final int maxHeight;

    public BoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.BoundView);
        // Attribute index 1 is the width bound, index 0 the height bound
        maxWidth = style.getDimensionPixelSize(1, 0);
        maxHeight = style.getDimensionPixelSize(0, 0);
        style.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A bound of 0, the default when the attribute is unset, turns capping off; otherwise only
        // a larger offered size shrinks and the mode is kept, e.g. EXACTLY 500px with a 300px
        // bound becomes EXACTLY 300px.
        if (0 < maxWidth && maxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 < maxHeight && maxHeight < height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
