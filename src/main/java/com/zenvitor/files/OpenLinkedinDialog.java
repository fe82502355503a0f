/*
 * The constructor alone builds and shows a dialog with no title, made entirely in code. The dialog
 * holds a close label above a full-width web view of fixed height, which loads the login address
 * from a string resource. Nothing is returned to the caller. The dialog closes through the close
 * label or the dialog's own cancel.
 */
package com.zenvitor.files;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenlero.driver.R;
import com.utils.Utils;
import com.view.MTextView;

public class OpenLinkedinDialog {

    Context context;
    GeneralFunctions generalFunc;
    Dialog dialog;
    WebView webView;

    public OpenLinkedinDialog(Context context, GeneralFunctions generalFunc) {
        this.context = context;
        this.generalFunc = generalFunc;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        MTextView closeTxt = new MTextView(context);
        closeTxt.setId(android.R.id.closeButton);
        closeTxt.setText(generalFunc.retrieveLangLBl("Close", "LBL_CLOSE_TXT"));
        closeTxt.setGravity(Gravity.END);
        int pad = Utils.dpToPx(context, 12);
        closeTxt.setPadding(pad, pad, pad, pad);
        container.addView(closeTxt);

        webView = new WebView(context);
        // A plain WebViewClient keeps pages and their redirects loading inside this view instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // The web view is 480 dp high, converted to pixels for this screen's density.
        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, 480)));

        dialog = new Dialog(context);
        // This must come before setContentView, which is why the content is set only afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        closeTxt.setOnClickListener(v -> dialog.dismiss());

        webView.loadUrl(context.getString(R.string.linkedin_login_url));
        dialog.show();
    }
}
