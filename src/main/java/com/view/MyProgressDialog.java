/*
 * Builds a title-less dialog in code, holding a progress spinner and a message.
 * ExecuteWebServerUrl shows it before a request and closes it when the response arrives.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A small dialog with a spinner and a message, shown while a request runs.
 */
public class MyProgressDialog {

    Dialog dialog;

    public MyProgressDialog(Context context, boolean cancelable, String message) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Paddings are raw pixels, not dp, so they look smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        MTextView messageTxt = new MTextView(context);
        messageTxt.setText(message);
        messageTxt.setPadding(30, 0, 0, 0);
        layout.addView(messageTxt);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        // Dismisses only while the dialog is showing, so a second close does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
