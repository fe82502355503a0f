/*
 * Shows a driver's trip settlement history: a paged list of trips plus a summary of how much is
 * owed to or by the driver, with a bottom-sheet filter for payment status and trip date.
 * getDetails builds the request from the filter fields and nextPage, and handleDetailsResponse
 * feeds the reply to setData, which appends rows to the trips list shared with the adapter and
 * updates the summary. The isLoading flag and nextPage together drive paging from the scroll
 * listener and decide whether the full-screen loader or a list footer is shown. Tapping a row
 * fetches its receipt and opens the detail screen; a negative balance enables a settle button that
 * starts a final-settlement screen, and its result reloads the list from the first page.
 */
package com.fenlero.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.files.ExecuteWebServerUrl;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.StartActProcess;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.utils.Utils;
import com.view.ErrorView;
import com.view.MButton;
import com.view.MTextView;
import com.view.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter state (paymentStatusFilter, startDate, endDate, dateRange) and paging state (nextPage,
 * isLoading) live in fields, so every getDetails call, whether from a filter change, a scroll, a
 * retry or a returned settlement, rebuilds the request from them.
 */
public class SettlementHistoryActivity extends AppCompatActivity {

    MTextView titleTxt;
    ImageView backImgView;
    private GeneralFunctions generalFun;

    private ProgressBar loader;
    private ErrorView errorView;
    private LinearLayout dataContainer;
    private RecyclerView listContainer;
    private LinearLayout listCancelContainer;
    private LinearLayout filterSettlement;

    private MTextView fareHeadingTxt, tripsCountTxt, tripCancelTxt;
    ArrayList<HashMap<String, String>> historyItems;
    private JSONObject userProfile;
    private ImageView filterImageView;
    private SettlementHistoryAdapter adapter;
    private int nextPage;
    private MTextView filterCountTxt;
    ArrayList<JSONObject> trips = new ArrayList<>();
    ArrayList<String> tripDataList = new ArrayList<>();

    private boolean isLoading;

    String searchQuery = "";
    String tripFilter = "";
    /**
     * Default status filter, so the first request asks for unsettled trips and the filter badge
     * starts at "(1)". The value must match the chip value in openFilterDialog and the comparisons
     * in setData.
     */
    String paymentStatusFilter = "Unsettelled";
    String appType = "Ride";
    /**
     * Signed balance from the last response; its sign picks the summary colour and heading in
     * setData and gates startPayment.
     */
    double transferAmount = 0;
    MButton settleButton;
    /**
     * Generated at runtime because the shared click listener tells the settle button apart from
     * other views only by this id.
     */
    int settleButtonId;
    String startDate = "";
    String endDate = "";
    private AlertDialog alertDialog;
    private static final int REQUEST_FINAL_SETTLEMENT = 111;
    /**
     * Null means no date filter; otherwise first and second are the range ends that applyFilters
     * formats into startDate and endDate.
     */
    private Pair<Long, Long> dateRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_history);

        // The profile must be loaded before the views are bound, since appType is read from it.
        generalFun = MyApp.getInstance().getGeneralFun(getActContext());
        userProfile = generalFun.getJsonObject(generalFun.retrieveValue("User_Profile"));
        appType = generalFun.getJsonValueStr("APP_TYPE", userProfile);

        titleTxt = findViewById(R.id.titleTxt);
        backImgView = findViewById(R.id.backImgView);
        errorView = findViewById(R.id.errorView);
        loader = findViewById(R.id.loading);
        dataContainer = findViewById(R.id.dataContainer);
        listContainer = findViewById(R.id.listContainer);
        listCancelContainer = findViewById(R.id.listCancelContainer);
        filterSettlement = findViewById(R.id.filterSettlement);
        fareHeadingTxt = findViewById(R.id.fareHTxt);
        tripsCountTxt = findViewById(R.id.tripsCountTxt);
        tripCancelTxt = findViewById(R.id.tripCancelTxt);
        filterImageView = findViewById(R.id.filterImageview);
        filterCountTxt = findViewById(R.id.avgfilterCount);

        MaterialRippleLayout btn_type2 = findViewById(R.id.btn_type2);
        settleButton = btn_type2.getChildView();
        // A fresh id replaces whatever the child button had, so setOnClickList can match it
        // against settleButtonId.
        settleButtonId = Utils.generateViewId();
        settleButton.setId(settleButtonId);
        // The settle area stays hidden and the button disabled until setData sees a negative
        // transferAmount.
        findViewById(R.id.btnarea).setVisibility(View.GONE);
        settleButton.setEnabled(false);
        settleButton.setOnClickListener(new setOnClickList());
        filterSettlement.setOnClickListener(new setOnClickList());
        backImgView.setOnClickListener(new setOnClickList());
        // setLabels must follow the settleButton lookup above because it sets that button's text.
        setLabels();
        // The adapter is created before the first request because handleDetailsResponse calls
        // adapter.removeFooterView on every reply.
        setAdapter();

        try {
            titleTxt.setText(generalFun.retrieveLangLBl("Trip Payment History", "LBL_DRIVER_TRIP_PAYMENT_HISTORY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDetails();
    }

    private void handleDetailsResponse(String responseString) {

        JSONObject responseJson = generalFun.getJsonObject(responseString);
        // Cleared before setData so the scroll listener can ask for the next page once the new
        // rows are in.
        isLoading = false;
        adapter.removeFooterView();
        if (responseJson != null && !responseJson.equals("")) {
            closeLoader();
            // The action flag only chooses between the list and the server's message; both paths
            // still go through setData, which makes dataContainer visible.
            if (GeneralFunctions.checkDataAvail(Utils.action_str, responseJson)) {
                setData(true, responseJson);
            } else {
                setData(false, responseJson);
            }
            // Read after setData, which still needs the page that was asked for. A missing or
            // non-numeric NextPage becomes 0, which stops further paging.
            nextPage = GeneralFunctions.parseIntegerValue(0, generalFun.getJsonValueStr("NextPage", responseJson));
        } else {
            // A null parse result means no usable reply; the error view offers a retry that calls
            // getDetails again.
            generateErrorView();
        }
    }

    /**
     * Builds a fresh bottom sheet each time, preloaded with the current filter values, so
     * cancelling leaves the fields untouched.
     */
    public void openFilterDialog() {
        BottomSheetDialog filterBottomSheetDialog = new BottomSheetDialog(getActContext());
        View contentView = View.inflate(getActContext(), R.layout.dialog_settlement_filter, null);
        double ratio;
        if (getActContext().getResources().getBoolean(R.bool.isTablet)) { // isTablet=true
            ratio = 0.35;
        } else {
            ratio = 0.7;
        }

        // Height is a share of the screen with a 440 px floor: a 1920 px phone gives 1920 × 0.7 =
        // 1344, while an 800 px tablet gives 800 × 0.35 = 280, raised to 440.
        double height = Math.max(getResources().getDisplayMetrics().heightPixels * ratio, 440);
        filterBottomSheetDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        // Peek height equals the content height, so the sheet opens showing all of its content at
        // once.
        behavior.setPeekHeight((int) height);

        MaterialRippleLayout btn_cancel = filterBottomSheetDialog.findViewById(R.id.btn_cancel);
        MaterialRippleLayout btn_apply = filterBottomSheetDialog.findViewById(R.id.btn_apply);
        MTextView cancelTxt = filterBottomSheetDialog.findViewById(R.id.menuTitle);
        TextView titleTxt = filterBottomSheetDialog.findViewById(R.id.TitleTxt);
        TextView tripPaymentStatusTxt = filterBottomSheetDialog.findViewById(R.id.SettlementStatusTxt);
        TextView tripDateTxt = filterBottomSheetDialog.findViewById(R.id.SettlementDateTxt);
        MTextView clearFilterTxt = filterBottomSheetDialog.findViewById(R.id.clearFilterTxt);
        FenleroChipSelector settlementStatusChip = filterBottomSheetDialog.findViewById(R.id.settlementStatusChip);
        FenleroChipSelector settlementDateChip = filterBottomSheetDialog.findViewById(R.id.settlementDateChip);

        ((MButton) btn_cancel.getChildView()).setText(generalFun.retrieveLangLBl("", "LBL_CANCEL_TXT"));


        ((MButton) btn_apply.getChildView()).setText(generalFun.retrieveLangLBl("", "LBL_APPLY"));

        LinearLayout detailsAreaView = filterBottomSheetDialog.findViewById(R.id.detailsArea);

        titleTxt.setText(generalFun.retrieveLangLBl("Filters", "LBL_FILTERS"));

        tripPaymentStatusTxt.setText(generalFun.retrieveLangLBl("Payment Status", "LBL_PAYMENT_STATUS"));

        tripDateTxt.setText(generalFun.retrieveLangLBl("Trip Date", "LBL_TRIP_DATE_TXT"));

        clearFilterTxt.setText(generalFun.retrieveLangLBl("Clear Filter", "LBL_CLEAR_FILTER"));

        ArrayList<FenleroChipItem> chipItemArrayList = new ArrayList<>();

        // adding payment status chipItem
        chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Settled", "LBL_SETTLED"), FenleroChipItem.Type.STRING, "Settelled"));
        chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("UnSettled", "LBL_UNSETTLED"), FenleroChipItem.Type.STRING, "Unsettelled"));

        if (settlementStatusChip != null) {
            settlementStatusChip.setCurrentValue(paymentStatusFilter);
            // Cancelling is turned off on the status chips, unlike the date chips.
            settlementStatusChip.setCanCancel(false);
            settlementStatusChip.setCategoryChips(chipItemArrayList);
        }
        // adding date status chipItem
        if (settlementDateChip != null) {
            // The list is replaced rather than cleared because the status selector was given the
            // earlier list.
            chipItemArrayList = new ArrayList<>();
            chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Today", "LBL_DATE_TODAY"), FenleroChipItem.Type.DATE_STRING, settlementDateChip.getToday()));
            chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Yesterday", "LBL_Yesterday"), FenleroChipItem.Type.DATE_STRING, settlementDateChip.yesterday()));
            chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Current Weak", "LBL_DATE_CURRENT_WEAK"), FenleroChipItem.Type.DATE_STRING, settlementDateChip.getWeek()));
            chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Current Month", "LBL_Current_Month"), FenleroChipItem.Type.DATE_STRING, settlementDateChip.getMonth()));
            // Custom carries the current dateRange, so a range picked earlier is shown again when
            // the sheet reopens.
            chipItemArrayList.add(new FenleroChipItem(generalFun.retrieveLangLBl("Custom", "LBL_DATE_CUSTOM"), FenleroChipItem.Type.DATERANGE, dateRange));
            settlementDateChip.setCurrentValue(dateRange);
            settlementDateChip.setCategoryChips(chipItemArrayList);
        }

        // Empties the details area before the sheet is shown.
        if (detailsAreaView.getChildCount() > 0) {
            detailsAreaView.removeAllViewsInLayout();

        }

        btn_cancel.getChildView().setOnClickListener(view -> SettlementHistoryActivity.dismissDialog(filterBottomSheetDialog, view));
        btn_apply.getChildView().setOnClickListener(view -> applyFilters(settlementStatusChip, settlementDateChip, filterBottomSheetDialog, view));
        clearFilterTxt.setOnClickListener(view -> clearFilters(settlementStatusChip, settlementDateChip, filterBottomSheetDialog, view));

        filterBottomSheetDialog.show();
    }


    private static void dismissDialog(BottomSheetDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Copies the chip choices into the filter fields and reloads from the first page; the dialog
     * is dismissed only after the request is started.
     */
    private void applyFilters(FenleroChipSelector paymentStatusChip, FenleroChipSelector dateFilterChip, BottomSheetDialog filterBottomSheetDialog, View view) {
        if (paymentStatusChip != null) {
            paymentStatusFilter = (String) paymentStatusChip.getCurrentValue();
        }

        if (dateFilterChip != null) {
            Object object = dateFilterChip.getCurrentValue();
            // Only a Pair counts as a date choice; any other value clears the date filter and the
            // formatted dates sent to the server.
            if (object != null && object instanceof Pair) {

                dateRange = (Pair<Long, Long>) object;
                startDate = dateFilterChip.getFormattedDate(dateRange.first);
                endDate = dateFilterChip.getFormattedDate(dateRange.second);
            } else {
                dateRange = null;
                startDate = "";
                endDate = "";
            }
        }
        // Resetting nextPage drops the page parameter, and clearing trips lets the first page's
        // rows replace the old ones rather than follow them. The adapter shares this list and is
        // notified in setData.
        nextPage = 0;
        trips.clear();
        getDetails();
        filterBottomSheetDialog.dismiss();
    }

    /**
     * Sets the status to the empty string and the date range to null, so getDetails counts no
     * active filters and sends empty values for all three filter parameters. Unlike applyFilters,
     * both chip selectors are used without null checks.
     */
    private void clearFilters(FenleroChipSelector paymentStatusChip, FenleroChipSelector dateChip, BottomSheetDialog filterBottomSheetDialog, View view) {
        paymentStatusFilter = "";
        paymentStatusChip.resetFilter("");
        dateRange = null;
        dateChip.resetFilter(null);
        endDate = "";
        startDate = "";
        nextPage = 0;
        trips.clear();
        getDetails();
        filterBottomSheetDialog.dismiss();
    }

    /**
     * With nextPage non-zero, isLoading is set first so getDetails keeps the list visible and
     * shows a footer instead of the full-screen loader.
     */
    private void loadNextPage() {
        if (nextPage != 0) {
            isLoading = true;
            adapter.addFooterView();
        }
        getDetails();

    }

    private void setAdapter() {
        // The same list object is handed to the adapter, so later adds and clears on trips are
        // what the adapter shows once notified.
        trips = new ArrayList<>();
        adapter = new SettlementHistoryAdapter(generalFun, getActContext(), trips, selectedJsonObject -> onTripSelected(selectedJsonObject), false);

        // Row taps are allowed from the start; getDriverPaymentReceipt and handleReceiptResponse
        // switch this off and on around a receipt request.
        adapter.setSelectable(true);
        listContainer.setAdapter(adapter);
        listContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager()
                        .getChildCount();
                int totalItemCount = recyclerView.getLayoutManager()
                        .getItemCount();
                // The cast assumes the RecyclerView uses a LinearLayoutManager.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                Log.d("onScrolled", "visibleItemCount: " + visibleItemCount + "isLoading: " + isLoading + " nextPage: " + nextPage + " totalItemCount: " + totalItemCount + " firstVisibleItemPosition: " + firstVisibleItemPosition);

                // Fires when the last row is on screen: first visible 12 plus 8 visible equals 20
                // total. isLoading stops repeat requests while one is in flight, and nextPage 0
                // means the server reported no further page.
                if ((firstVisibleItemPosition + visibleItemCount == totalItemCount) && !isLoading && nextPage != 0) {
                    loadNextPage();

                }
            }
        });
    }

    /**
     * One listener type serves the settle button, the back arrow, the filter row and detail rows.
     * The no-argument form leaves showDetail false, so only the id checks apply.
     */
    public class setOnClickList implements View.OnClickListener {
        boolean showDetail = false;
        int position = 0;
        boolean isFromList = false;

        public setOnClickList() {

        }


        public setOnClickList(boolean showDetail, int position, boolean isFromList) {
            this.showDetail = showDetail;
            this.position = position;
            this.isFromList = isFromList;
        }

        @Override
        public void onClick(View view) {
            Utils.hideKeyboard(SettlementHistoryActivity.this);
            // The settle button is checked first, by its generated id, before showDetail is
            // considered.
            if (view.getId() == settleButtonId) {
                startPayment();

            } else if (showDetail) {
                Bundle bn = new Bundle();
                // isFromList picks the source list for the detail data; position must be a valid
                // index in that list.
                if (isFromList) {
                    bn.putString("TripData", tripDataList.get(position));
                } else {
                    bn.putString("TripData", trips.get(position).toString());
                }
                (new StartActProcess(getActContext())).startActWithData(RideHistoryDetailActivity.class, bn);
            } else if (view.getId() == R.id.backImgView) {
                // Calls the superclass back handling directly.
                SettlementHistoryActivity.super.onBackPressed();
            } else if (view.getId() == R.id.filterSettlement) {
                openFilterDialog();
            }
        }
    }

    public void closeLoader() {
        if (loader.getVisibility() == View.VISIBLE) {

            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loader and shows an error view whose retry re-runs getDetails with the current
     * filters and nextPage.
     */
    public void generateErrorView() {

        closeLoader();

        generalFun.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                getDetails();
            }
        });
    }

    /**
     * Refreshes the filter badge, sets up the loading UI and sends the list request; the reply
     * arrives in handleDetailsResponse.
     */
    public void getDetails() {
        int count = 0;
        if (!TextUtils.isEmpty(paymentStatusFilter)) {
            count += 1;
        }


        if (dateRange != null) {
            count += 1;
        }
        // Badge counts a non-empty status and a set date range: both give "(2)", neither gives an
        // empty badge.
        filterCountTxt.setText(count > 0 ? "(" + count + ")" : "");
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        // A first-page load hides the list behind the full-screen loader; during paging isLoading
        // is already true, so the list stays and the footer from loadNextPage shows progress.
        if (!isLoading) {
            if (dataContainer.getVisibility() == View.VISIBLE) {
                dataContainer.setVisibility(View.GONE);
            }
            if (loader.getVisibility() != View.VISIBLE) {
                loader.setVisibility(View.VISIBLE);
            }

        }
        // Set before the request so the scroll listener cannot start a second one until
        // handleDetailsResponse clears it.
        isLoading = true;
        // The settle area is hidden on every request, including page loads, and setData shows it
        // again only for a negative transferAmount.
        findViewById(R.id.btnarea).setVisibility(View.GONE);


        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "getAmountTakeFromDriver");
        parameters.put("iDriverId", generalFun.getMemberId());
        parameters.put("searchDriverPayment", paymentStatusFilter);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        // Page 0 sends no page parameter, which is how the first page is requested.
        if (nextPage != 0) {
            parameters.put("page", String.valueOf(nextPage));

        }
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(getActContext(), parameters);
        exeWebServer.setDataResponseListener(responseString -> handleDetailsResponse(responseString));
        exeWebServer.execute();

    }

    public void getDriverPaymentReceipt(String iTripId) {
        // Row taps are blocked while a receipt loads. handleReceiptResponse turns selection back
        // on whatever the response.
        if (loader.getVisibility() == View.GONE) {
            adapter.setSelectable(false);
        }
        // This check has no effect: its body is empty.
        if (dataContainer.getVisibility() == View.GONE) {

        }
        if (loader.getVisibility() != View.VISIBLE) {
            loader.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "getDriverPaymentReceipt");
        parameters.put("iTripId", iTripId);

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(getActContext(), parameters);
        exeWebServer.setDataResponseListener(responseString -> handleReceiptResponse(responseString));
        exeWebServer.execute();

    }

    /**
     * Loader and row selection are restored before the reply is checked, so every outcome,
     * including a failed parse, re-enables taps.
     */
    private void handleReceiptResponse(String responseString) {

        JSONObject responseJson = generalFun.getJsonObject(responseString);
        closeLoader();
        adapter.setSelectable(true);

        if (responseJson != null && !responseJson.equals("")) {

            if (GeneralFunctions.checkDataAvail(Utils.action_str, responseJson)) {
                Bundle bn = new Bundle();
                // The whole response, not just one field, is passed as TripData to the detail
                // screen.
                bn.putString("TripData", responseJson.toString());
                (new StartActProcess(getActContext())).startActWithData(RideHistoryDetailActivity.class, bn);
            } else {
                // The server's message is used as a label key and looked up before it is shown.
                generalFun.showGeneralMessage("", generalFun.retrieveLangLBl("", generalFun.getJsonValueStr(Utils.message_str, responseJson)));
            }
        } else {
            generalFun.showError();
        }
    }

    /**
     * Used for both success and failure replies; in each case dataContainer is made visible at the
     * end, replacing the loader shown by getDetails.
     */
    public void setData(boolean isDataAvailable, JSONObject responseJson) {
        String currencySymbol = generalFun.getJsonValueStr("CurrencySymbol", responseJson);
        if (isDataAvailable) {
            findViewById(R.id.noRidesFound).setVisibility(View.GONE);

            // Rows and summary come from the message object; either part may be missing, and the
            // other is still applied.
            JSONObject msgObj = generalFun.getJsonObject(Utils.message_str, responseJson);

            if (msgObj != null && msgObj.has("driverTripsData")) {
                JSONArray driverdata = generalFun.getJsonArray("driverTripsData", msgObj);

                if (driverdata != null) {
                    // An empty first page empties the list (nextPage is still the page asked for).
                    // Every other response appends its rows, so pages accumulate.
                    if (driverdata.length() == 0 && nextPage == 0) {
                        trips.clear();
                    }
                    for (int i = 0; i < driverdata.length(); i++) {

                        JSONObject currentObj = generalFun.getJsonObject(driverdata, i);
                        trips.add(currentObj);

                    }

                    adapter.notifyDataSetChanged();
                }
            }
            if (msgObj != null && msgObj.has("tripPaymentData")) {
                JSONObject tripData = generalFun.getJsonObject("tripPaymentData", msgObj);

                if (tripData.has("transferAmount")) {
                    try {
                        // The value is converted from RTL digits before parsing. A value that
                        // cannot be parsed is caught below, leaving the balance and labels from
                        // the previous response.
                        transferAmount = Double.parseDouble(generalFun.convertNumberWithRTL(generalFun.getJsonValueStr("transferAmount", tripData)));

                        // Sign chooses the display: "25.50" shows green with the pay-to-driver
                        // heading, "-25.50" shows red with the take-back heading and enables
                        // settling, and 0 shows grey with no heading.
                        if (transferAmount > 0) {
                            ((MTextView) findViewById(R.id.fareTxt)).setText(generalFun.convertNumberWithRTL(generalFun.getJsonValueStr("display_transferAmount", tripData)));

                            ((MTextView) findViewById(R.id.fareTxt)).setTextColor(getActContext().getResources().getColor(R.color.green_dark));

                            fareHeadingTxt.setText(generalFun.retrieveLangLBl("", "LBL_AMOUNT_PAY_TO_DRIVER"));
                        } else if (transferAmount < 0) {
                            ((MTextView) findViewById(R.id.fareTxt)).setText(generalFun.convertNumberWithRTL(generalFun.getJsonValueStr("display_transferAmount", tripData)));

                            ((MTextView) findViewById(R.id.fareTxt)).setTextColor(getActContext().getResources().getColor(R.color.red_dark));

                            fareHeadingTxt.setText(generalFun.retrieveLangLBl("", "LBL_AMOUNT_TAKE_BACK_FROM_DRIVER"));
                            // This is the only place that reveals the settle area and enables the
                            // button.
                            findViewById(R.id.btnarea).setVisibility(View.VISIBLE);
                            settleButton.setEnabled(true);

                        } else {
                            ((MTextView) findViewById(R.id.fareTxt)).setText(generalFun.convertNumberWithRTL(generalFun.getJsonValueStr("display_transferAmount", tripData)));

                            ((MTextView) findViewById(R.id.fareTxt)).setTextColor(getActContext().getResources().getColor(R.color.gray_holo_dark));

                            fareHeadingTxt.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (tripData.has("tripCount")) {
                    try {
                        // getInt throws if tripCount is not numeric; the exception is caught and
                        // the count keeps its previous text.
                        int rideCount = tripData.getInt("tripCount");
                        tripsCountTxt.setText(generalFun.convertNumberWithRTL(String.valueOf(rideCount)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // With no rows, the empty message depends on the status filter: "Unsettelled" and
            // "Settelled" have their own labels, and any other value, including the empty string
            // after clearFilters, falls back to the general search-result label.
            if (trips == null || trips.size() <= 0) {
                tripCancelTxt.setVisibility(View.GONE);
                String message = "LBL_SEARCH_RESULT";
                if (paymentStatusFilter != null && paymentStatusFilter.equals("Unsettelled")) {
                    message = "LBL_NO_UNSETTLED_DATA_FOUND";
                } else if (paymentStatusFilter != null && paymentStatusFilter.equals("Settelled")) {
                    message = "LBL_NO_SETTLED_DATA_FOUND";
                }
                ((MTextView) findViewById(R.id.noRidesFound)).setText(generalFun.retrieveLangLBl("No result found", message));
                findViewById(R.id.noRidesFound).setVisibility(View.VISIBLE);
                findViewById(R.id.tripPaymentHistoryTxt).setVisibility(View.GONE);

            }


            // Cancel-trip text is shown only when tripDataList holds entries.
            if (tripDataList.size() > 0) {
                tripCancelTxt.setVisibility(View.VISIBLE);
            } else {
                tripCancelTxt.setVisibility(View.GONE);

            }
            // History heading follows the row count, so a later page with rows shows it again
            // after an empty first page hid it.
            findViewById(R.id.tripPaymentHistoryTxt).setVisibility(trips.size() > 0 ? View.VISIBLE : View.GONE);

        } else {
            // Failure branch: the server message is used as a label key for the empty-state text,
            // and the list heading is hidden.
            tripCancelTxt.setVisibility(View.GONE);
            ((MTextView) findViewById(R.id.noRidesFound)).setText(generalFun.retrieveLangLBl("", generalFun.getJsonValueStr(Utils.message_str, responseJson)));
            findViewById(R.id.noRidesFound).setVisibility(View.VISIBLE);
            findViewById(R.id.tripPaymentHistoryTxt).setVisibility(View.GONE);
        }
        dataContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Sets fixed texts once at startup; summary texts that depend on the data are set later in
     * setData.
     */
    public void setLabels() {


        ((MTextView) findViewById(R.id.tripsCompletedTxt)).setText(generalFun.retrieveLangLBl("Unsettled Trips", "LBL_DRIVER_UNSETTLED_TRIPS"));

        ((MTextView) findViewById(R.id.tripPaymentHistoryTxt)).setText(generalFun.retrieveLangLBl("Trip Payment History", "LBL_DRIVER_TRIP_PAYMENT_HISTORY"));

        fareHeadingTxt.setText("");

        tripCancelTxt.setText(generalFun.retrieveLangLBl("", "LBL_CANCEL_TRIP"));

        settleButton.setText(generalFun.retrieveLangLBl("SETTLE NOW", "LBL_DRIVER_SETTLE_NOW"));


    }

    /**
     * Acts only on a negative balance and passes its absolute value: -25.5 is sent as 25.5. For a
     * balance of zero or more the tap does nothing.
     */
    public void startPayment() {
        if (transferAmount < 0) {
            Bundle bnd = new Bundle();
            bnd.putDouble("finalAmount", Math.abs(transferAmount));
            // The request code is checked in onActivityResult to reload the list after settlement.
            new StartActProcess(getActContext()).startActForResult(DriverFinalSettlementActivity.class, bnd, REQUEST_FINAL_SETTLEMENT);
        }
    }


    public Context getActContext() {
        return SettlementHistoryActivity.this;
    }


    /**
     * Row taps arrive here through the adapter callback; the detail screen opens only after the
     * receipt reply succeeds.
     */
    private void onTripSelected(JSONObject selectedJsonObject) {


        String iTripId = generalFun.getJsonValueStr("iTripId", selectedJsonObject);
        getDriverPaymentReceipt(iTripId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for the settlement request reloads from the first page, with trips
        // cleared so the fresh rows replace the old ones; nothing is reloaded if the activity is
        // finishing.
        if (requestCode == REQUEST_FINAL_SETTLEMENT && !isFinishing()) {
            nextPage = 0;
            if (trips != null) {
                trips.clear();
            }
            getDetails();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
