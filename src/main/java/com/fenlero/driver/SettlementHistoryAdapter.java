/*
 * Binds settlement list rows from trip JSON objects and can add one loading footer after the last
 * row. The footer is not in the list: getItemCount adds one while isFooterEnabled is set, and
 * getItemViewType maps position list.size() to the footer. Row taps reach the listener only while
 * isSelectable is on.
 */
package com.fenlero.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.files.GeneralFunctions;
import com.view.MTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One row per trip of the settlement list, and a loading footer while the next page is asked for.
 */
public class SettlementHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    GeneralFunctions generalFunc;
    Context mContext;
    ArrayList<JSONObject> list;
    OnItemClickListener mItemClickListener;
    /**
     * Read when a row is tapped, not when it is bound, so setSelectable also affects rows already
     * on screen.
     */
    boolean isSelectable;
    boolean isFooterEnabled = false;

    public SettlementHistoryAdapter(GeneralFunctions generalFunc, Context mContext, ArrayList<JSONObject> list, OnItemClickListener mItemClickListener, boolean isSelectable) {
        this.generalFunc = generalFunc;
        this.mContext = mContext;
        this.list = list;
        this.mItemClickListener = mItemClickListener;
        this.isSelectable = isSelectable;
    }

    public interface OnItemClickListener {
        void onItemClickList(JSONObject tripData);
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_settlement_history;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The footer needs no fields, so an empty anonymous holder is enough; onBindViewHolder
        // tells the two kinds apart by holder type.
        return viewType == TYPE_FOOTER ? new RecyclerView.ViewHolder(view) {
        } : new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject item = list.get(position);
        viewHolder.rideNoTxt.setText("#" + generalFunc.getJsonValueStr("vRideNo", item));
        viewHolder.dateTxt.setText(generalFunc.getJsonValueStr("tTripRequestDate", item));
        // Only the exact status string "Settelled" counts as settled. Any other value shows the
        // unsettled label in red.
        boolean settled = generalFunc.getJsonValueStr("eDriverPaymentStatus", item).equals("Settelled");
        viewHolder.statusTxt.setText(settled ? generalFunc.retrieveLangLBl("Settled", "LBL_SETTLED") : generalFunc.retrieveLangLBl("UnSettled", "LBL_UNSETTLED"));
        viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(settled ? R.color.green_dark : R.color.red_dark));
        viewHolder.amountTxt.setText(generalFunc.convertNumberWithRTL(generalFunc.getJsonValueStr("display_fDriverAmount", item)));
        // The listener captures this row's object, so a recycled view gets a new listener on each
        // bind.
        viewHolder.itemView.setOnClickListener(view -> {
            if (isSelectable && mItemClickListener != null) {
                mItemClickListener.onItemClickList(item);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 trips, positions 0 to 9 are rows and position 10 is the footer.
        // While the footer is off, position 10 never exists.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size() + (isFooterEnabled ? 1 : 0);
    }

    /**
     * Notifies an insert at list.size(), the footer's index. A second call while the footer is
     * shown does nothing.
     */
    public void addFooterView() {
        if (!isFooterEnabled) {
            isFooterEnabled = true;
            notifyItemInserted(list.size());
        }
    }

    /**
     * Removal is notified at list.size(), so it must run while the list still has the size it had
     * when the footer was added.
     */
    public void removeFooterView() {
        if (isFooterEnabled) {
            isFooterEnabled = false;
            notifyItemRemoved(list.size());
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        MTextView rideNoTxt, dateTxt, statusTxt, amountTxt;

        ViewHolder(View view) {
            super(view);
            rideNoTxt = view.findViewById(R.id.rideNoTxt);
            dateTxt = view.findViewById(R.id.dateTxt);
            statusTxt = view.findViewById(R.id.statusTxt);
            amountTxt = view.findViewById(R.id.amountTxt);
        }
    }
}
