/*
 * Shows a tappable banner for a trip queued behind the current one, and opens the queue dialog
 * from that banner. onResume rereads the stored queue-trip JSON every time the screen comes back,
 * so the banner reflects whatever was stored while the screen was away and hides when nothing is
 * stored. The parsed fields go into a QueueTripModel, which the tap handler passes to
 * QueueTripDialog together with the stored queue message request.
 */
package com.fenlero.driver;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.model.QueueTripModel;
import com.view.MTextView;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.QueueTripDialog;

import org.json.JSONObject;

public class ActiveTripActivity extends AppCompatActivity {

    GeneralFunctions generalFunc;
    MTextView queueTripTxt;
    QueueTripModel queueTripModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_trip);

        generalFunc = MyApp.getInstance().getGeneralFun(this);
        queueTripTxt = findViewById(R.id.queueTripTxt);
        queueTripTxt.setOnClickListener(v -> openQueueTripDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null object means there is no queued trip. The model from an earlier resume is left
        // unchanged, but the banner is hidden, so it cannot be tapped.
        JSONObject obj = generalFunc.getJsonObject(generalFunc.retrieveValue("DRIVER_QUEUE_TRIP_DETAILS"));
        if (obj == null) {
            queueTripTxt.setVisibility(View.GONE);
            return;
        }
        queueTripModel = new QueueTripModel();
        queueTripModel.queueRiderName = generalFunc.getJsonValueStr("vName", obj);
        queueTripModel.queueSourceAddress = generalFunc.getJsonValueStr("tSaddress", obj);
        queueTripModel.queueDestinationAddress = generalFunc.getJsonValueStr("tDaddress", obj);
        queueTripModel.queueTripId = generalFunc.getJsonValueStr("iTripId", obj);
        queueTripModel.queuePassengerId = generalFunc.getJsonValueStr("iUserId", obj);
        queueTripTxt.setText(generalFunc.retrieveLangLBl("Queued trip", "LBL_QUEUED_TRIP") + ": " + queueTripModel.queueRiderName);
        queueTripTxt.setVisibility(View.VISIBLE);
    }

    private void openQueueTripDialog() {
        new QueueTripDialog(this, generalFunc, new MyApp.QueuePreferenceSetting(this).getQueueTripMsgRequest(), queueTripModel)
                .show(getSupportFragmentManager(), "QueueTripDialog");
    }

    /**
     * Hides the banner only. The stored details stay in place, so the next onResume shows the
     * banner again for as long as they remain stored.
     */
    public void queueRequestCancelledByRider() {
        queueTripTxt.setVisibility(View.GONE);
    }
}
