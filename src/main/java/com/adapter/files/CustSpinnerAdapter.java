/*
 * Fills a spinner with the "title" entry of each map, in list order, using the platform's simple
 * spinner layouts for the closed view and its drop-down list.
 */
package com.adapter.files;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CustSpinnerAdapter extends ArrayAdapter<String> {

    public CustSpinnerAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (HashMap<String, String> item : list) {
            add(item.get("title"));
        }
    }
}
