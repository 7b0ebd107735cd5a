/*
 * Lists the pay modes, showing each one's name resource and its checked flag in a CheckedTextView.
 * Rows are inflated once and then recycled, and the child view is looked up on each bind.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.PaymentType;

import java.util.List;

/**
 * Rows of the pay modes to pick from. It keeps the caller's list, so the caller calls
 * notifyDataSetChanged after changing it.
 */
public class PaymentAdapter extends BaseAdapter {
    private Context mContext;
    private List<PaymentType> mPayTypes;

    public PaymentAdapter(Context context, List<PaymentType> payTypes) {
        mContext = context;
        mPayTypes = payTypes;
    }

    @Override
    public int getCount() {
        return mPayTypes.size();
    }

    @Override
    public PaymentType getItem(int position) {
        return mPayTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row; a reused row keeps its layout and is just
        // rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment_type, parent, false);
        }
        PaymentType payType = getItem(position);
        CheckedTextView ctPayment = (CheckedTextView) convertView.findViewById(R.id.ct_payment_selected);
        ctPayment.setText(payType.getNameResId());
        // Reapplied on every bind, since a recycled row may carry another mode's checked state;
        // selection is stored in the PaymentType items themselves.
        ctPayment.setChecked(payType.isChecked());
        return convertView;
    }
}
