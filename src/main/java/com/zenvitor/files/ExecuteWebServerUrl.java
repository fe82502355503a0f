/*
 * Sends one form-encoded POST to the server_url resource on a new thread and delivers the body on
 * the main thread. Call setLoaderConfig before execute, because the progress dialog is shown at
 * the start of execute; the listener is read only when the response arrives. Every failure path,
 * from a non-200 status to an exception, yields "", so callers must treat "" as an error.
 */
package com.zenvitor.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlero.driver.R;
import com.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its parameters form-encoded to the web service off the main thread and hands the body,
 * or "" on any failure, to the listener on the main thread.
 */
public class ExecuteWebServerUrl {

    Context mContext;
    HashMap<String, String> parameters;
    SetDataResponse setDataRes;
    MyProgressDialog myPDialog;

    public ExecuteWebServerUrl(Context mContext, HashMap<String, String> parameters) {
        this.mContext = mContext;
        this.parameters = parameters;
    }

    public interface SetDataResponse {
        void setResponse(String responseString);
    }

    public void setDataResponseListener(SetDataResponse setDataRes) {
        this.setDataRes = setDataRes;
    }

    public void setLoaderConfig(Context mContext, boolean isLoaderShown, GeneralFunctions generalFunc) {
        if (isLoaderShown) {
            myPDialog = new MyProgressDialog(mContext, false, generalFunc.retrieveLangLBl("Loading", "LBL_LOADING_TXT"));
        }
    }

    public void execute() {
        if (myPDialog != null) {
            myPDialog.show();
        }
        String url = mContext.getString(R.string.server_url);
        Handler handler = new Handler(Looper.getMainLooper());
        // Each execute starts its own thread, so calling it twice sends the request twice.
        new Thread(() -> {
            String response = post(url);
            // Posting to the main looper lets the listener update views and lets the dialog close
            // on its own thread.
            handler.post(() -> {
                if (myPDialog != null) {
                    myPDialog.close();
                }
                if (setDataRes != null) {
                    setDataRes.setResponse(response);
                }
            });
        }).start();
    }

    private String post(String url) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // A null value is sent as an empty field rather than dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Pairs are joined with & in HashMap iteration order, which is unspecified. For
                // example, type=driverFinalSettlement and fAmount=12.50 may come in either order.
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 10 s to connect and 20 s between reads before falling back to the empty
            // result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
            }
            // The bytes are collected first and decoded as UTF-8 only at the end, so multi-byte
            // characters split across buffers stay intact.
            return result.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including early returns and exceptions.
                connection.disconnect();
            }
        }
    }
}
