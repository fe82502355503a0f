// Stand-in for the Sinch SDK type com.sinch.android.rtc.calling.CallListener (only the members the app calls).
package com.sinch.android.rtc.calling;

public interface CallListener {
    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
