/*
 * Text view subclass that adds nothing of its own. Its three constructors pass straight to
 * AppCompatTextView, so it can be created in code or inflated from XML.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MTextView extends AppCompatTextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
