// Stand-in for the Sinch SDK type com.sinch.android.rtc.calling.Call (only the members the app calls).
package com.sinch.android.rtc.calling;

/**
 * Only getDetails, unlike the Sinch Call, which also has hangup; so a lambda can implement it.
 */
public interface Call {
    CallDetails getDetails();
}
