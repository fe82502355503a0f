/*
 * Vertical, centred error panel that builds its title, subtitle and retry button in code rather
 * than inflating a layout. Callers fill in the texts and set the retry action.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an error's title and text with a retry button.
 */
public class ErrorView extends LinearLayout {

    private final TextView titleTxt;
    private final TextView subTitleTxt;
    private final Button retryBtn;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleTxt = new MTextView(context);
        subTitleTxt = new MTextView(context);
        retryBtn = new MButton(context);
        // A fixed id, android.R.id.button1, lets other code find the button without a layout file.
        retryBtn.setId(android.R.id.button1);
        addView(titleTxt);
        addView(subTitleTxt);
        addView(retryBtn);
    }

    public interface RetryListener {
        void onRetry();
    }

    public void setOnRetryListener(RetryListener listener) {
        // Each call replaces the button's click listener, so only the last RetryListener runs.
        retryBtn.setOnClickListener(view -> listener.onRetry());
    }

    public void setErrorTitle(CharSequence title) {
        titleTxt.setText(title);
    }

    public void setErrorSubTitle(CharSequence subTitle) {
        subTitleTxt.setText(subTitle);
    }

    public void setRetryButtonText(CharSequence text) {
        retryBtn.setText(text);
    }
}
