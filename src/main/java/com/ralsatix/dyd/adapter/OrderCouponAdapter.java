/*
 * Binds each coupon of the shared list to a reusable row through ViewHolder, filling a checkable
 * amount line, a condition line and an expiry line. Positions map straight onto list indexes, and
 * the item id is the position itself. The checked mark is read from each coupon's own flag, so the
 * selection lives in the coupon objects and not in the adapter.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.common.ViewHolder;
import com.ralsatix.dyd.net.response.CouponResponse;
import com.ralsatix.dyd.util.PriceUtil;

import java.util.List;

/**
 * Rows of the coupons usable for an order: face value, minimum spend, end of validity and
 * whether it is chosen. It keeps the caller's list, so the caller calls notifyDataSetChanged
 * after changing it.
 */
public class OrderCouponAdapter extends BaseAdapter {
    private Context mContext;
    private List<CouponResponse> mCoupons;

    public OrderCouponAdapter(Context context, List<CouponResponse> coupons) {
        mContext = context;
        mCoupons = coupons;
    }

    @Override
    public int getCount() {
        return mCoupons.size();
    }

    @Override
    public CouponResponse getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no convertView, ViewHolder inflates item_order_coupon; otherwise the holder kept in
        // the recycled row's tag is reused along with its cached children.
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
                R.layout.item_order_coupon, position);
        CouponResponse coupon = getItem(position);
        CheckedTextView amount = holder.getView(R.id.ct_coupon_selected);
        amount.setText(mContext.getString(R.string.ocp_pay_amount, PriceUtil.formatPrice(coupon.getJe())));
        // Set on every bind, because a recycled row may still show the checked state of another
        // coupon.
        amount.setChecked(coupon.isChecked());
        TextView condition = holder.getView(R.id.tv_coupon_condition);
        // Only a cash coupon (type 1) has a minimum spend.
        if (coupon.getType() == 1 && coupon.getQyje() > 0) {
            // For example, type 1 with a positive threshold shows that threshold formatted by
            // PriceUtil, while a threshold of 0 or any other type falls to the no-limit text.
            condition.setText(mContext.getString(R.string.orderpay_coupon_meet_amount,
                    PriceUtil.formatPrice(coupon.getQyje())));
        } else {
            condition.setText(R.string.orderpay_coupon_no_limit);
        }
        ((TextView) holder.getView(R.id.tv_coupon_expire)).setText(
                mContext.getString(R.string.orderpay_coupon_valid_until, coupon.getYxjssj()));
        // The same view the holder inflated or took from the tag.
        return holder.getConvertView();
    }
}
