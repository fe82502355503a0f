/*
 * Sinch push-token unregistration callback that only logs. Success writes a debug line and failure
 * writes an error line with the SinchError message, both tagged with this class's simple name.
 */
package com.zenvitor.files;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sinch.android.rtc.PushTokenUnregistrationCallback;
import com.sinch.android.rtc.SinchError;

public class SimplePushTokenUnregistrationCallback implements PushTokenUnregistrationCallback {

    String TAG = SimplePushTokenUnregistrationCallback.class.getSimpleName();

    @Override
    public void onPushTokenUnregistered() {
        Log.d(TAG, "Successfully unregistered Push Token!");
    }

    @Override
    public void onPushTokenUnregistrationFailed(@NonNull SinchError sinchError) {
        Log.e(TAG, "Unregistration of the Push Token failed! " + sinchError.getMessage());
    }
}
