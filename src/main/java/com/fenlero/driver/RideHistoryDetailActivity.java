/*
 * Renders a trip receipt from the JSON string in the "TripData" extra, reading the trip from its
 * "message" key. The header fields are set once, then one row per FareDetails entry is added to
 * fareContainer, in array order.
 */
package com.fenlero.driver;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.utils.Utils;
import com.view.MTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one trip's payment receipt: the "TripData" extra holds the whole receipt response.
 */
public class RideHistoryDetailActivity extends AppCompatActivity {

    GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history_detail);
        generalFunc = MyApp.getInstance().getGeneralFun(this);

        ((MTextView) findViewById(R.id.titleTxt)).setText(generalFunc.retrieveLangLBl("Receipt", "LBL_RECEIPT_HEADER_TXT"));
        findViewById(R.id.backImgView).setOnClickListener(view -> finish());

        // The extra is parsed first, then the object under Utils.message_str is taken. All later
        // lookups read this inner object.
        JSONObject tripData = generalFunc.getJsonObject(Utils.message_str, generalFunc.getJsonObject(getIntent().getStringExtra("TripData")));
        ((MTextView) findViewById(R.id.rideNoTxt)).setText("#" + generalFunc.getJsonValueStr("vRideNo", tripData));
        ((MTextView) findViewById(R.id.dateTxt)).setText(generalFunc.getJsonValueStr("tTripRequestDate", tripData));
        ((MTextView) findViewById(R.id.pickupTxt)).setText(generalFunc.getJsonValueStr("tSaddress", tripData));
        ((MTextView) findViewById(R.id.dropTxt)).setText(generalFunc.getJsonValueStr("tDaddress", tripData));

        LinearLayout fareContainer = findViewById(R.id.fareContainer);
        JSONArray fareDetails = generalFunc.getJsonArray("FareDetails", tripData);
        // A null FareDetails array adds no rows; the null check sits in the loop condition.
        for (int i = 0; fareDetails != null && i < fareDetails.length(); i++) {
            JSONObject line = generalFunc.getJsonObject(fareDetails, i);
            // Rows are built in code with LinearLayout's default horizontal orientation, so label
            // and value sit side by side.
            LinearLayout row = new LinearLayout(this);
            MTextView label = new MTextView(this);
            MTextView value = new MTextView(this);
            label.setText(generalFunc.getJsonValueStr("vLabel", line));
            value.setText(generalFunc.convertNumberWithRTL(generalFunc.getJsonValueStr("vValue", line)));
            // Width 0 with weight 1 lets the label take all the leftover width, which pushes the
            // value to the end of the row.
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value);
            fareContainer.addView(row);
        }
    }
}
