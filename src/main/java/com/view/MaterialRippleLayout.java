/*
 * Frame layout whose foreground is the theme's selectableItemBackground, so the touch ripple draws
 * over the single wrapped child.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps one child view and draws the theme's touch ripple over it.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setForeground(a.getDrawable(0));
        a.recycle();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getChildView() {
        // Casts the first child to the type the caller expects. A wrong type fails at the caller's
        // assignment, and a layout with no child gives null.
        return (T) getChildAt(0);
    }
}
