// Stand-in for the Sinch SDK type com.sinch.android.rtc.calling.CallDetails (only the members the app calls).
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.SinchError;

/**
 * Only getError, unlike the Sinch CallDetails, which also has getDuration.
 */
public interface CallDetails {
    SinchError getError();
}
