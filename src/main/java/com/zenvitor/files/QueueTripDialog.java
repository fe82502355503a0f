/*
 * Shows a queued trip's rider name, pickup and drop-off addresses in a full-width, untitled dialog
 * with a transparent background, and lets the driver cancel that queued trip with a reason.
 * Tapping the cancel text reveals the reason spinner and a grey submit button and asks the server
 * for cancel reasons. The reply fills reasonList with a placeholder first, then the server's
 * reasons, then an "other" entry last. Submit sends a cancelTrip request built from the chosen
 * entry and any typed comment, then closes the dialog. onCreateView must run before either
 * request, because it sets tripId, passengerId and queuePreference, which the requests and the
 * cancel response read.
 */
package com.zenvitor.files;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.adapter.files.CustSpinnerAdapter;
import com.model.QueueTripModel;
import com.fenlero.driver.ActiveTripActivity;
import com.fenlero.driver.R;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueTripDialog extends DialogFragment {

    Context context;
    TextView cancelButtonText, sourceNameText, destinationNameText, passengerNameText;
    String queueMessage;
    GeneralFunctions generalFunctions;
    /**
     * Both stay null until onCreateView copies them from queueTripModel, and both requests send
     * whatever these hold at call time.
     */
    String tripId = null,passengerId = null;
    /**
     * Starts empty, so get returns null for "title" and "id" until the spinner listener stores a
     * chosen reasonList entry here.
     */
    HashMap<String, String> selectedReason = new HashMap<>();
    /**
     * Index 0 is always the placeholder and the last index is the "other" entry. The submit check
     * and the spinner listener both compare positions against these two ends.
     */
    ArrayList<HashMap<String, String>> reasonList = new ArrayList<>();
    Spinner reasonSpinner;
    EditText reasonEditText;
    Button submitButton;
    QueueTripModel queueTripModel;
    /**
     * Created in onCreateView and read by onCancelTripResponse, so a cancel reply must not arrive
     * before the view exists.
     */
    MyApp.QueuePreferenceSetting queuePreference;

    /**
     * Only stores the collaborators; no view is bound and no request is made until onCreateView
     * and the cancel tap.
     */
    public QueueTripDialog(Context context, GeneralFunctions generalFunctions, String queueMessage, QueueTripModel queueTripModel) {
        this.context = context;
        this.generalFunctions = generalFunctions;
        this.queueMessage = queueMessage;
        this.queueTripModel = queueTripModel;
    }

    /**
     * Sends the reason title and id from selectedReason and the trimmed comment text, even when
     * the comment field is hidden. The reply is handled by onCancelTripResponse.
     */
    private void cancelTrip() {

        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "cancelTrip");
        parameters.put("iDriverId", generalFunctions.getMemberId());
        parameters.put("iUserId", passengerId);
        parameters.put("iTripId", tripId);
        parameters.put("UserType", Utils.app_type);
        parameters.put("Reason", selectedReason.get("title"));
        parameters.put("Comment", reasonEditText.getText().toString().trim());
        parameters.put("iCancelReasonId", selectedReason.get("id"));
        // Without a last known location, the coordinates are left out of the request rather than
        // sent empty.
        if (GetLocationUpdates.getInstance().getLastLocation() != null) {
            parameters.put("vLatitude", "" + GetLocationUpdates.getInstance().getLastLocation().getLatitude());
            parameters.put("vLongitude", "" + GetLocationUpdates.getInstance().getLastLocation().getLongitude());
        }
        ExecuteWebServerUrl executeWebServerUrl = new ExecuteWebServerUrl(this.context, parameters);
        executeWebServerUrl.setLoaderConfig(this.context, true, generalFunctions);
        executeWebServerUrl.setDataResponseListener(this::onCancelTripResponse);
        executeWebServerUrl.execute();
    }

    /**
     * A null parse result skips the toast and shows the general error instead.
     */
    private void onCancelTripResponse(String responseString) {
        JSONObject responseStringObject = generalFunctions.getJsonObject(responseString);

        Log.d("TAGG", "responseStringObject: " + responseStringObject);
        if (responseStringObject != null && !responseStringObject.equals("")) {
            Toast.makeText(context, generalFunctions.retrieveLangLBl("", generalFunctions.getJsonValueStr(Utils.message_str_one, responseStringObject)), Toast.LENGTH_SHORT).show();
            // Queued data is cleared only when the server confirms the cancel and a queue message
            // request is still stored; the toast shows for any parsed response.
            if(GeneralFunctions.checkDataAvail(Utils.action_str, responseStringObject) && queuePreference.getQueueTripMsgRequest()!=null){
                queuePreference.clearQueueTripData();
                queuePreference.clearQueueTripMsgRequest();
                // Also removes the DRIVER_QUEUE_TRIP_DETAILS value held through generalFunctions,
                // so all three stores of the queued trip are cleared together.
                generalFunctions.removeValue("DRIVER_QUEUE_TRIP_DETAILS");
                try {
                    // The current activity may be another screen. The cast then throws
                    // ClassCastException, which is caught and logged, and the queue data stays
                    // cleared.
                    ActiveTripActivity activeTripActivity = (ActiveTripActivity) MyApp.getInstance().getCurrentAct();
                    if (activeTripActivity != null) {
                        activeTripActivity.queueRequestCancelledByRider();
                    }else {
                        Log.d("YourTag", "activeTripActivity is null");
                    }
                } catch (ClassCastException e) {
                    Log.d("YourTag", "ClassCastException: " + e.getMessage());
                }
            }
        } else {
            generalFunctions.showError();
        }
    }

    /**
     * An empty reply shows the general error. A reply whose action flag is set builds the spinner.
     * Any other reply shows the server's message.
     */
    private void onDeclineReasonsResponse(String responseString) {
        if (!responseString.equals("")) {

            boolean isDataAvail = GeneralFunctions.checkDataAvail(Utils.action_str, responseString);

            if (isDataAvail) {
                showDeclineReasonsAlert(responseString);
            } else {
                generalFunctions.showGeneralMessage("",
                        generalFunctions.retrieveLangLBl("", generalFunctions.getJsonValue(Utils.message_str, responseString)));
            }
        } else {
            generalFunctions.showError();
        }
    }

    /**
     * Switches the dialog from the trip summary to reason picking. Submit starts grey because no
     * real reason is chosen yet, and the reason list is fetched from the server.
     */
    private void onCancelButtonClicked(View view) {
        reasonSpinner.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey));
        reasonEditText.setVisibility(View.GONE);
        cancelButtonText.setVisibility(View.GONE);
        getDeclineReasonsList();
    }

    /**
     * Position 0 is the placeholder, so nothing happens. At the last position, the "other" entry,
     * the comment is required. For example, with three server reasons the list size is 5, so
     * position 4 needs text before submitting.
     */
    private void onSubmitButtonClicked(View view) {
        Utils.hideKeyboard(context);
        Log.d("TAG_RES", "onCreateView_1: " + reasonSpinner.getSelectedItemPosition());
        Log.d("TAG_RES", "onCreateView_2: " + Utils.checkText(reasonEditText));
        if (reasonSpinner.getSelectedItemPosition() == 0) {
            return;
        }

        if (!Utils.checkText(reasonEditText) && reasonSpinner.getSelectedItemPosition() == reasonList.size() - 1) {
            reasonEditText.setError(generalFunctions.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return;
        }

        // The request is built before dismiss, so it reads the current selection and comment.
        cancelTrip();
        dismiss();
    }

    /**
     * The reply goes to onDeclineReasonsResponse, which fills the spinner through
     * showDeclineReasonsAlert.
     */
    public void getDeclineReasonsList() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "GetCancelReasons");
        parameters.put("iTripId", tripId);
        parameters.put("iMemberId", generalFunctions.getMemberId());
        parameters.put("eUserType", Utils.app_type);

        ExecuteWebServerUrl executeWebServerUrl = new ExecuteWebServerUrl(this.context, parameters);
        executeWebServerUrl.setLoaderConfig(this.context, true, generalFunctions);
        executeWebServerUrl.setDataResponseListener(this::onDeclineReasonsResponse);
        executeWebServerUrl.execute();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.queue_trip_dialog_layout, container, false);
        passengerNameText = view.findViewById(R.id.dialog_passenger_name);
        sourceNameText = view.findViewById(R.id.dialog_source_name);
        destinationNameText = view.findViewById(R.id.dialog_destination_name);
        cancelButtonText = view.findViewById(R.id.dialog_cancel_button);
        reasonSpinner = view.findViewById(R.id.dialog_cancel_spinner);
        submitButton = view.findViewById(R.id.dialog_cancel_button_submit);
        reasonEditText = view.findViewById(R.id.dialog_cancel_reason);

        reasonSpinner.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        reasonEditText.setVisibility(View.GONE);

        passengerNameText.setText(queueTripModel.queueRiderName);
        sourceNameText.setText(queueTripModel.queueSourceAddress);
        destinationNameText.setText(queueTripModel.queueDestinationAddress);
        tripId = queueTripModel.queueTripId;
        Log.d("TAG_TRIP", "onCreateView: " + tripId);
        passengerId = queueTripModel.queuePassengerId;
        queuePreference= new MyApp.QueuePreferenceSetting(context);
        cancelButtonText.setOnClickListener(view1 -> onCancelButtonClicked(view1));
        submitButton.setOnClickListener(view1 -> onSubmitButtonClicked(view1));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds reasonList as placeholder, server reasons, then "other". For example, two server
     * reasons give [placeholder, r1, r2, other], so "other" sits at index 3 = size - 1.
     */
    public void showDeclineReasonsAlert(String responseString) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("title", "-- " + generalFunctions.retrieveLangLBl("Select Reason", "LBL_SELECT_CANCEL_REASON") + " --");
        hashMap.put("id", "");
        reasonList.add(hashMap);

        JSONArray messageArray = generalFunctions.getJsonArray(Utils.message_str, responseString);

        // When the reply has no message array, only a no-data message is shown. The placeholder
        // has already been added, but no adapter is set.
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject obj_temp = generalFunctions.getJsonObject(messageArray, i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", generalFunctions.getJsonValueStr("vTitle", obj_temp));
                map.put("id", generalFunctions.getJsonValueStr("iCancelReasonId", obj_temp));
                reasonList.add(map);
            }
            HashMap<String, String> hashMap1 = new HashMap<>();
            hashMap1.put("title", generalFunctions.retrieveLangLBl("", "LBL_OTHER_TXT"));
            hashMap1.put("id", "");
            reasonList.add(hashMap1);

            CustSpinnerAdapter adapter = new CustSpinnerAdapter(context, reasonList);
            reasonSpinner.setAdapter(adapter);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Stored on every selection, so cancelTrip sends the entry shown at submit
                    // time.
                    selectedReason = reasonList.get(position);

                    // The last entry is "other": the comment field is shown and submit becomes
                    // active.
                    if (reasonSpinner.getSelectedItemPosition() == reasonList.size() - 1) {
                        reasonEditText.setVisibility(View.VISIBLE);
                        reasonEditText.setHint(generalFunctions.retrieveLangLBl("", "LBL_ENTER_REASON"));
                        submitButton.setClickable(true);
                        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red));
                    } else if (reasonSpinner.getSelectedItemPosition() == 0) {
                        reasonEditText.setVisibility(View.GONE);
                        submitButton.setClickable(false);
                        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey));
                    } else {
                        reasonEditText.setVisibility(View.GONE);
                        submitButton.setClickable(true);
                        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

            // After the list is filled, submit starts inactive until a real reason is picked. This
            // is skipped when the hosting activity is already finishing.
            if(!getActivity().isFinishing()) {
                submitButton.setClickable(false);
                submitButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey));
                Utils.hideKeyboard(context);
            }
        } else {
            generalFunctions.showGeneralMessage("", generalFunctions.retrieveLangLBl("", "LBL_NO_DATA_AVAIL"));
        }
    }
}
