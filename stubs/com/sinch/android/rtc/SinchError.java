// Stand-in for the Sinch SDK type com.sinch.android.rtc.SinchError (only the members the app calls).
package com.sinch.android.rtc;

/**
 * Only getMessage, unlike the Sinch SDK's SinchError, which also has getCode.
 */
public interface SinchError {
    String getMessage();
}
