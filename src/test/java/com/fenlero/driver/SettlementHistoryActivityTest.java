/*
 * Tests the settlement history screen against the stub server. It covers totals and their colours
 * per driver, paging with a loading footer, the filter dialog, opening a receipt, the settle flow,
 * error and retry, and the back arrow. start() waits until dataContainer is visible, which marks
 * the first page as loaded. act.trips holds the loaded rows. Comparing it with the adapter count
 * separates the footer row from the data rows.
 */
package com.fenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.view.MaterialRippleLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettlementHistoryActivityTest {

    @Rule public StubServer server = new StubServer();

    SettlementHistoryActivity act;

    @Before
    public void setUp() {
        // Every test starts as driver 1. The colour test switches to driver 2 partway through.
        StubServer.signIn("1");
    }

    private SettlementHistoryActivity start() {
        act = Robolectric.buildActivity(SettlementHistoryActivity.class).setup().get();
        awaitList();
        return act;
    }

    private void awaitList() {
        // await polls the condition until it holds. dataContainer turning visible is the sign that
        // a load has finished.
        StubServer.await(() -> act.findViewById(R.id.dataContainer).getVisibility() == View.VISIBLE);
    }

    private TextView text(int id) {
        return act.findViewById(id);
    }

    private View settleButton() {
        return ((MaterialRippleLayout) act.findViewById(R.id.btn_type2)).getChildView();
    }

    private RecyclerView list() {
        return act.findViewById(R.id.listContainer);
    }

    /** Driver 1 owes (red, SETTLE NOW, unsettled count), driver 2 is owed (green, no button). */
    @Test
    public void listShowsTotalsInTheirColour() {
        start();
        // The minus sign and red text mean the driver owes money. The same 26.60 is passed on, as
        // a positive amount, in the settle test.
        assertEquals("-$ 26.60", text(R.id.fareTxt).getText().toString());
        assertEquals(act.getColor(R.color.red_dark), text(R.id.fareTxt).getCurrentTextColor());
        assertEquals(View.VISIBLE, act.findViewById(R.id.btnarea).getVisibility());
        assertTrue(settleButton().isEnabled());
        // 13 matches both pages together, 10 rows plus 3.
        assertEquals("13", text(R.id.tripsCountTxt).getText().toString());
        assertEquals(10, list().getAdapter().getItemCount());
        // The first row belongs to #R1003, so position 1 is trip 102, the one used in the receipt
        // tests.
        assertEquals("#R1003", ((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rideNoTxt)).getText().toString());

        StubServer.signIn("2");
        // A new activity reloads as driver 2.
        start();
        assertEquals("$ 40.00", text(R.id.fareTxt).getText().toString());
        assertEquals(act.getColor(R.color.green_dark), text(R.id.fareTxt).getCurrentTextColor());
        assertEquals(View.GONE, act.findViewById(R.id.btnarea).getVisibility());
        // Driver 2's whole list fits on one page of 3 rows.
        assertEquals(3, act.trips.size());
    }

    /** Scrolling to the end shows the footer, appends page 2, and stops at NextPage 0. */
    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list().getAdapter().getItemCount());
        // A scroll this large reaches the end. The count of 11 is 10 rows plus the footer while
        // page 2 loads.
        list().scrollBy(0, 10000);
        assertEquals(11, list().getAdapter().getItemCount());
        // Page 2 adds 3 rows and removes the footer, giving 13.
        StubServer.await(() -> act.trips.size() == 13);
        assertEquals(13, list().getAdapter().getItemCount());
        list().scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 reported NextPage 0, so a further scroll adds no footer and sends no request.
        assertEquals(13, list().getAdapter().getItemCount());
    }

    /** A later page that comes back empty (settled elsewhere meanwhile) keeps the rows already shown. */
    @Test
    public void emptyLaterPageKeepsTheList() throws Exception {
        start();
        // The stub handles a final settlement for driver 1 before page 2 is requested.
        StubServer.post("type=driverFinalSettlement&iDriverId=1");
        list().scrollBy(0, 10000);
        // The count leaving 11 means the footer is gone and the reply has been handled.
        StubServer.await(() -> list().getAdapter().getItemCount() != 11);
        // The 10 rows already loaded remain after the empty reply.
        assertEquals(10, act.trips.size());
    }

    private Dialog openFilter() {
        act.findViewById(R.id.filterSettlement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** With a page 2 to come, Clear lists all trips from the first and Settled + Yesterday gives "(2)". */
    @Test
    public void filterAppliesAndClears() throws Exception {
        start();
        openFilter().findViewById(R.id.clearFilterTxt).performClick();
        awaitList();
        // An empty count label means no filter is active.
        assertEquals("", text(R.id.avgfilterCount).getText().toString());
        assertEquals(10, act.trips.size());
        String statuses = act.trips.toString();
        // The status texts are checked as the server spells them. Finding both shows that Clear
        // lists settled and unsettled trips alike.
        assertTrue(statuses.contains("\"Settelled\"") && statuses.contains("\"Unsettelled\""));

        Dialog dialog = openFilter();
        ((ViewGroup) dialog.findViewById(R.id.settlementStatusChip)).getChildAt(0).performClick();
        ((ViewGroup) dialog.findViewById(R.id.settlementDateChip)).getChildAt(1).performClick();
        ((MaterialRippleLayout) dialog.findViewById(R.id.btn_apply)).getChildView().performClick();
        // Applying the filter reloads the list from its first page.
        awaitList();
        // The label shows, in parentheses, how many rows the filtered reply held.
        assertEquals("(2)", text(R.id.avgfilterCount).getText().toString());
        assertEquals(2, act.trips.size());
        for (JSONObject trip : act.trips) {
            assertEquals("Settelled", trip.getString("eDriverPaymentStatus"));
        }
    }

    /** Tapping a row opens that trip's receipt with its fare lines. */
    @Test
    public void tappingARowOpensItsReceipt() {
        start();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity shadow = shadowOf(act);
        // The receipt is fetched before the new screen starts, so the test waits for the started
        // intent.
        StubServer.await(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(RideHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The trip reaches the receipt screen as a JSON string in the "TripData" extra.
        assertTrue(intent.getStringExtra("TripData").contains("\"iTripId\":\"102\""));

        // Robolectric does not start the next activity itself, so the test builds it from the
        // captured intent.
        Activity detail = Robolectric.buildActivity(RideHistoryDetailActivity.class, intent).setup().get();
        assertEquals("#R1002", ((TextView) detail.findViewById(R.id.rideNoTxt)).getText().toString());
        LinearLayout fares = detail.findViewById(R.id.fareContainer);
        // Four fare lines are shown, and the second child of each line holds its amount.
        assertEquals(4, fares.getChildCount());
        assertEquals("$ 10.00", ((TextView) ((ViewGroup) fares.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /** A receipt that fails to load closes the loader and shows an error. */
    @Test
    public void failedReceiptClosesTheLoader() {
        start();
        // The server is stopped after the list has loaded, so only the receipt request fails.
        server.stop();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        // The loader hides and an error dialog is left showing.
        StubServer.await(() -> act.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** SETTLE NOW -> settlement screen with the positive amount -> settled -> list reloads with nothing owed. */
    @Test
    public void settlingReturnsAndReloadsTheList() {
        start();
        settleButton().performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // The amount goes out positive, even though the list showed -$ 26.60.
        assertEquals(26.6, started.intent.getDoubleExtra("finalAmount", 0), 0.001);

        Activity settle = Robolectric.buildActivity(DriverFinalSettlementActivity.class, started.intent).setup().get();
        assertTrue(((TextView) settle.findViewById(R.id.amountTxt)).getText().toString().contains("26.60"));
        ((MaterialRippleLayout) settle.findViewById(R.id.btn_type2)).getChildView().performClick();
        // The settle screen finishes once the server confirms.
        StubServer.await(settle::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settle).getResultCode());

        // Robolectric does not route the result back, so it is delivered by hand with RESULT_OK.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null);
        awaitList();
        assertEquals(View.GONE, act.findViewById(R.id.btnarea).getVisibility());
        // Gray text, no button and no rows mean nothing is owed any more.
        assertEquals(act.getColor(R.color.gray_holo_dark), text(R.id.fareTxt).getCurrentTextColor());
        assertEquals(0, act.trips.size());
    }

    /** Server down -> error view; retry once it is up -> list. */
    @Test
    public void errorViewRetriesWhenServerIsBack() throws Exception {
        server.stop();
        // The activity is built directly, because start() would wait for a list that never loads.
        act = Robolectric.buildActivity(SettlementHistoryActivity.class).setup().get();
        View errorView = act.findViewById(R.id.errorView);
        StubServer.await(() -> errorView.getVisibility() == View.VISIBLE);
        server.start();
        // button1 inside the error view is its retry button.
        errorView.findViewById(android.R.id.button1).performClick();
        awaitList();
        // A successful retry hides the error view again.
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(10, act.trips.size());
    }

    /** The back arrow closes the screen. */
    @Test
    public void backArrowCloses() {
        start();
        act.findViewById(R.id.backImgView).performClick();
        assertTrue(act.isFinishing());
    }
}
