/*
 * Every method builds an explicit Intent from the stored Context. The for-result methods cast that
 * Context to Activity, so they need an activity. Their result comes back to that activity's
 * onActivityResult with the given request code.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Starts the app's screens, with their data, for a result where asked.
 */
public class StartActProcess {

    Context mContext;

    public StartActProcess(Context mContext) {
        this.mContext = mContext;
    }

    public void startActWithData(Class<?> cls, Bundle bn) {
        mContext.startActivity(new Intent(mContext, cls).putExtras(bn));
    }

    public void startActForResult(Class<?> cls, Bundle bn, int requestCode) {
        ((Activity) mContext).startActivityForResult(new Intent(mContext, cls).putExtras(bn), requestCode);
    }

    public void requestOverlayPermission(int requestCode) {
        // The package: Uri opens the overlay setting for this app alone, not the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }
}
