/*
 * Wraps one Context to give string storage in a single private preferences file, label lookup by
 * resource name with fallbacks, JSON reading that tolerates nulls, and alert dialogs. The JSON
 * helpers return null or "" instead of throwing. Callers can therefore chain getJsonObject,
 * getJsonArray and getJsonValueStr without checks, and any missing or malformed input ends as an
 * empty string. The message methods look up their own button texts through retrieveLangLBl.
 */
package com.zenvitor.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.view.ErrorView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stored values, labels, JSON reading and the common messages that every screen uses.
 */
public class GeneralFunctions {

    /**
     * Every instance, whatever Context it wraps, reads and writes this one file, so a value stored
     * through one is seen through all the others in the app.
     */
    private static final String PREFS_NAME = "DriverPrefs";
    Context mContext;

    public GeneralFunctions(Context mContext) {
        this.mContext = mContext;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void storeData(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so the
        // next retrieveValue already sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public String retrieveValue(String key) {
        // A missing key reads as "", so a caller cannot tell an unset key from one stored as
        // empty.
        return getPrefs().getString(key, "");
    }

    public void removeValue(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public String getMemberId() {
        return retrieveValue("iMemberId");
    }

    /**
     * The string resource named key; where there is none, the default; where that is empty, the
     * key itself.
     */
    public String retrieveLangLBl(String orig, String key) {
        // Example: ("Retry", "LBL_RETRY_TXT") gives the resource text when a string of that name
        // exists, otherwise "Retry"; with orig "" it gives "LBL_RETRY_TXT" itself. An empty key
        // skips the lookup, because getIdentifier returns 0 for a name it cannot find.
        int id = TextUtils.isEmpty(key) ? 0 : mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        if (id != 0) {
            return mContext.getString(id);
        }
        return TextUtils.isEmpty(orig) ? key : orig;
    }

    public JSONObject getJsonObject(String json) {
        try {
            // Any exception while parsing, such as malformed text, becomes null. The overloads
            // below turn that null into null or "" in turn.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getJsonObject(String key, JSONObject obj) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    public JSONObject getJsonObject(JSONArray arr, int position) {
        return arr == null ? null : arr.optJSONObject(position);
    }

    public JSONArray getJsonArray(String key, JSONObject obj) {
        return obj == null ? null : obj.optJSONArray(key);
    }

    public JSONArray getJsonArray(String key, String json) {
        return getJsonArray(key, getJsonObject(json));
    }

    public String getJsonValue(String key, String json) {
        return getJsonValueStr(key, getJsonObject(json));
    }

    public String getJsonValueStr(String key, JSONObject obj) {
        // isNull is true both for a missing key and for an explicit JSON null, and both give "".
        return obj == null || obj.isNull(key) ? "" : obj.optString(key);
    }

    public static boolean checkDataAvail(String key, String json) {
        try {
            return checkDataAvail(key, new JSONObject(json));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkDataAvail(String key, JSONObject obj) {
        // Only a value whose text is exactly "1" counts, so a number 1 passes, while true, "yes"
        // or " 1" do not.
        return obj != null && obj.optString(key).equals("1");
    }

    public static int parseIntegerValue(int defaultValue, String value) {
        try {
            // trim lets " 42 " parse as 42. Null, empty, decimal input such as "4.5" or values
            // outside the int range all fall back to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Writes the digits in the locale's own digits where the locale reads right to left.
     */
    public String convertNumberWithRTL(String value) {
        Locale locale = Locale.getDefault();
        // Null input and left-to-right locales return the value unchanged, with no copy made.
        if (value == null || TextUtils.getLayoutDirectionFromLocale(locale) != View.LAYOUT_DIRECTION_RTL) {
            return value;
        }
        char zero = DecimalFormatSymbols.getInstance(locale).getZeroDigit();
        StringBuilder builder = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Each ASCII digit is moved by its distance from '0' onto the locale's zero digit, so
            // '7' becomes zero + 7. Signs, separators and letters pass through as they are.
            builder.append(c >= '0' && c <= '9' ? (char) (zero + c - '0') : c);
        }
        return builder.toString();
    }

    public void generateErrorView(ErrorView errorView, String titleKey, String subTitleKey) {
        // An empty default means a missing resource shows the key name itself.
        errorView.setErrorTitle(retrieveLangLBl("", titleKey));
        errorView.setErrorSubTitle(retrieveLangLBl("", subTitleKey));
        errorView.setRetryButtonText(retrieveLangLBl("Retry", "LBL_RETRY_TXT"));
    }

    public void showError() {
        showGeneralMessage("", retrieveLangLBl("", "LBL_TRY_AGAIN_TXT"));
    }

    public void showGeneralMessage(String title, String message) {
        // A null listener still closes the dialog when the button is pressed. mContext must be
        // able to host a window, as an activity can.
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                .setPositiveButton(retrieveLangLBl("Ok", "LBL_BTN_OK_TXT"), null).show();
    }
}
