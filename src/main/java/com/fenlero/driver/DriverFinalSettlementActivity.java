/*
 * Shows the amount the driver must settle, with the stored currency symbol, and posts a
 * driverFinalSettlement request when the button is tapped. The amount string is fixed once in
 * onCreate, and that same string is both displayed and sent. A response carrying an Action shows a
 * toast and closes the screen with RESULT_OK; any other parsed response keeps the screen open and
 * shows the message.
 */
package com.fenlero.driver;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvitor.files.ExecuteWebServerUrl;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;
import com.utils.Utils;
import com.view.MButton;
import com.view.MTextView;
import com.view.MaterialRippleLayout;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows what the driver owes ("finalAmount", positive) and settles it through the web service.
 */
public class DriverFinalSettlementActivity extends AppCompatActivity {

    GeneralFunctions generalFunc;
    String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_final_settlement);
        generalFunc = MyApp.getInstance().getGeneralFun(this);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so the server
        // receives 12.5 as "12.50". A missing extra gives "0.00".
        amount = String.format(Locale.US, "%.2f", getIntent().getDoubleExtra("finalAmount", 0));
        String currency = generalFunc.getJsonValueStr("CurrencySymbol", generalFunc.getJsonObject(generalFunc.retrieveValue("User_Profile")));

        ((MTextView) findViewById(R.id.titleTxt)).setText(generalFunc.retrieveLangLBl("Settlement", "LBL_SETTLEMENT_TXT"));
        ((MTextView) findViewById(R.id.amountHTxt)).setText(generalFunc.retrieveLangLBl("Amount to pay", "LBL_AMOUNT_TAKE_BACK_FROM_DRIVER"));
        ((MTextView) findViewById(R.id.amountTxt)).setText(generalFunc.convertNumberWithRTL((currency + " " + amount).trim()));
        findViewById(R.id.backImgView).setOnClickListener(view -> finish());

        // The settle button is the first child of the ripple wrapper, fetched through
        // getChildView.
        MButton settleBtn = ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        settleBtn.setText(generalFunc.retrieveLangLBl("SETTLE NOW", "LBL_DRIVER_SETTLE_NOW"));
        settleBtn.setOnClickListener(view -> settle());
    }

    private void settle() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "driverFinalSettlement");
        parameters.put("iDriverId", generalFunc.getMemberId());
        parameters.put("fAmount", amount);
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(this, parameters);
        exeWebServer.setLoaderConfig(this, true, generalFunc);
        exeWebServer.setDataResponseListener(responseString -> {
            JSONObject responseJson = generalFunc.getJsonObject(responseString);
            // When the body does not parse to an object, the generic error is shown and the screen
            // stays open. ExecuteWebServerUrl hands over "" on any failure.
            if (responseJson == null) {
                generalFunc.showError();
                return;
            }
            // The server's message is used as a label key, so the text shown is its translation.
            String message = generalFunc.retrieveLangLBl("", generalFunc.getJsonValueStr(Utils.message_str, responseJson));
            if (GeneralFunctions.checkDataAvail(Utils.action_str, responseJson)) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                generalFunc.showGeneralMessage("", message);
            }
        });
        exeWebServer.execute();
    }
}
