// Stand-in for the Sinch SDK type com.sinch.android.rtc.PushTokenUnregistrationCallback (only the members the app calls).
package com.sinch.android.rtc;

public interface PushTokenUnregistrationCallback {
    void onPushTokenUnregistered();

    void onPushTokenUnregistrationFailed(SinchError error);
}
