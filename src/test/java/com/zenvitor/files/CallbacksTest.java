/*
 * Robolectric tests of the app's callbacks through their visible effects. They check the volume
 * stream the Sinch call listener sets on the resumed activity and the log lines of the push token
 * unregistration callback. They also check the LinkedIn button's dialog and the URL its WebView
 * loads. The looper is idled after clicks so that posted UI work runs before the assertions.
 */
package com.zenvitor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlero.driver.AppLoignRegisterActivity;
import com.fenlero.driver.R;
import com.sinch.android.rtc.calling.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    /** The SDK's call events switch the resumed screen's volume stream. */
    @Test
    public void callEventsSetVolumeStreamOfResumedScreen() {
        // setup drives the activity to resumed, since the test expects the listener to act on the
        // resumed screen.
        Activity act = Robolectric.buildActivity(AppLoignRegisterActivity.class).setup().get();
        // Nested lambdas build a Call whose details report a null error, that is, a call with no
        // failure.
        Call call = () -> () -> null;
        SinchCallListener listener = new SinchCallListener();
        listener.onCallEstablished(call);
        assertEquals(AudioManager.STREAM_VOICE_CALL, act.getVolumeControlStream());
        // Ending the call must restore the default stream, not leave voice-call volume in place.
        listener.onCallEnded(call);
        assertEquals(AudioManager.USE_DEFAULT_STREAM_TYPE, act.getVolumeControlStream());
    }

    /** Both outcomes of push token unregistration are logged. */
    @Test
    public void pushTokenUnregistrationLogs() {
        SimplePushTokenUnregistrationCallback callback = new SimplePushTokenUnregistrationCallback();
        callback.onPushTokenUnregistered();
        callback.onPushTokenUnregistrationFailed(() -> "token unknown");
        // Entries come in call order, so the success line is first and the error line second.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SimplePushTokenUnregistrationCallback");
        assertEquals(2, logs.size());
        assertEquals("Successfully unregistered Push Token!", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.endsWith("token unknown"));
    }

    /** The LinkedIn button shows the sign-in page dialog; closing it keeps the sign-in screen. */
    @Test
    public void linkedinButtonShowsSignInPage() {
        AppLoignRegisterActivity act = Robolectric.buildActivity(AppLoignRegisterActivity.class).setup().get();
        act.findViewById(R.id.linkedinBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click was idled above, so the dialog it opened is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(android.R.id.closeButton);
        // Assumes the WebView is the close button's sibling at index 1 in the same parent.
        WebView webView = (WebView) ((ViewGroup) close.getParent()).getChildAt(1);
        assertEquals(act.getString(R.string.linkedin_login_url), shadowOf(webView).getLastLoadedUrl());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing only the dialog must leave the sign-in activity running.
        assertFalse(act.isFinishing());
    }
}
