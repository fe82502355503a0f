/*
 * Tests the queued trip on the active trip screen and its cancel dialog. setUp stores one trip
 * JSON under both queue keys and signs in driver 1 before the activity starts, so the screen finds
 * the trip during setup. The shared helper opens the dialog, checks the passenger and addresses,
 * presses cancel and waits for the reasons from the stub server. A successful cancel clears both
 * keys and hides the label. A cancel the server refuses keeps them. Choosing "Other" with an empty
 * comment is stopped before any request is sent.
 */
package com.fenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.QueueTripDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueueTripTest {

    @Rule public StubServer server = new StubServer();

    GeneralFunctions gf;
    ActiveTripActivity act;
    View dialogView;
    Spinner spinner;

    @Before
    public void setUp() {
        // The application is used as the Context, so values land in the same preferences file that
        // the activity reads.
        gf = MyApp.getInstance().getGeneralFun(MyApp.getInstance());
        String trip = "{\"vName\":\"Maria Lopez\",\"tSaddress\":\"14 Elm Street\",\"tDaddress\":\"Central Station\",\"iTripId\":\"501\",\"iUserId\":\"201\"}";
        gf.storeData("DRIVER_QUEUE_TRIP_DETAILS", trip);
        // Both keys hold the trip, so each test can check which of them survives.
        gf.storeData("QUEUE_TRIP_MSG_REQUEST", trip);
        StubServer.signIn("1");
        // The activity must be built last, because it reads the stored trip and the sign-in during
        // setup.
        act = Robolectric.buildActivity(ActiveTripActivity.class).setup().get();
    }

    /** The queued view opens the dialog, cancel fills the spinner. */
    private void openDialogAndLoadReasons() {
        TextView queued = act.findViewById(R.id.queueTripTxt);
        assertEquals(View.VISIBLE, queued.getVisibility());
        assertTrue(queued.getText().toString().contains("Maria Lopez"));
        queued.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView = ((QueueTripDialog) act.getSupportFragmentManager().findFragmentByTag("QueueTripDialog")).getView();
        assertEquals("Maria Lopez", text(R.id.dialog_passenger_name));
        assertEquals("14 Elm Street", text(R.id.dialog_source_name));
        assertEquals("Central Station", text(R.id.dialog_destination_name));

        dialogView.findViewById(R.id.dialog_cancel_button).performClick();
        spinner = dialogView.findViewById(R.id.dialog_cancel_spinner);
        // The reasons arrive asynchronously, so the test polls until the spinner has an adapter.
        StubServer.await(() -> spinner.getAdapter() != null);
        // placeholder, the three driver reasons of stubs/data.json, Other
        assertEquals(5, spinner.getAdapter().getCount());
        // Index 0 is the placeholder, so the real reasons start at 1. The second driver reason, at
        // index 2, is not checked.
        assertEquals("-- Select Reason --", spinner.getAdapter().getItem(0));
        assertEquals("Rider not at pickup point", spinner.getAdapter().getItem(1));
        assertEquals("Too far to pick up", spinner.getAdapter().getItem(3));
        assertEquals("Other", spinner.getAdapter().getItem(4));
    }

    @Test
    public void queuedTripShowsAndCancelsWithReason() {
        openDialogAndLoadReasons();
        // Index 1 picks the first real reason. Idling lets the selection listener run before
        // submit is pressed.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialogView.findViewById(R.id.dialog_cancel_button_submit).performClick();
        // The toast marks the end of the server round trip.
        StubServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(gf.retrieveLangLBl("", "LBL_SUCCESS_TRIP_CANCELED"), ShadowToast.getTextOfLatestToast());
        // "" is what retrieveValue returns once a key has been removed.
        assertEquals("", gf.retrieveValue("DRIVER_QUEUE_TRIP_DETAILS"));
        assertEquals("", gf.retrieveValue("QUEUE_TRIP_MSG_REQUEST"));
        assertEquals(View.GONE, act.findViewById(R.id.queueTripTxt).getVisibility());
    }

    /** A cancel the server refuses (the trip is no longer queued) keeps the queued trip. */
    @Test
    public void refusedCancelKeepsTheQueuedTrip() throws Exception {
        openDialogAndLoadReasons();
        // The parameters match the trip stored in setUp, iTripId 501, and the signed-in driver 1.
        StubServer.post("type=cancelTrip&iDriverId=1&iTripId=501");
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialogView.findViewById(R.id.dialog_cancel_button_submit).performClick();
        // Any toast ends the wait. This test checks the stored trip and the label, not the toast
        // text.
        StubServer.await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(gf.retrieveValue("DRIVER_QUEUE_TRIP_DETAILS").isEmpty());
        assertEquals(View.VISIBLE, act.findViewById(R.id.queueTripTxt).getVisibility());
    }

    @Test
    public void otherWithoutCommentIsRefused() {
        openDialogAndLoadReasons();
        // Index 4 is "Other", as the helper asserts, and selecting it shows the comment field.
        spinner.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        EditText comment = dialogView.findViewById(R.id.dialog_cancel_reason);
        assertEquals(View.VISIBLE, comment.getVisibility());
        dialogView.findViewById(R.id.dialog_cancel_button_submit).performClick();
        // Validation runs on the click itself, so idling the looper is enough and no server wait
        // is needed.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(gf.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT"), comment.getError().toString());
        // No toast means no cancel request was sent or answered.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(gf.retrieveValue("DRIVER_QUEUE_TRIP_DETAILS").isEmpty());
    }

    private String text(int id) {
        return ((TextView) dialogView.findViewById(id)).getText().toString();
    }
}
