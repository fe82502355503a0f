/*
 * Holds the web service's response key names and small view helpers for view ids, dp conversion,
 * keyboard hiding and empty-text checks.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The response keys of the web service and small view helpers.
 */
public class Utils {

    public static final String action_str = "Action";
    public static final String message_str = "message";
    public static final String message_str_one = "message1";
    public static final String app_type = "Driver";

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated: 10 dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Context context) {
        // Only an activity has a focused view to take the window token from; other contexts leave
        // the keyboard alone.
        View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean checkText(EditText editText) {
        // The text is trimmed first, so text made only of spaces counts as empty.
        return editText.getText().toString().trim().length() > 0;
    }
}
