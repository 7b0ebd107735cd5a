/*
 * Fills each coupon row from the list handed in by the screen. The status text comes from zt and,
 * for a valid coupon, from its expiry and selection. The amount, the status and the background are
 * then coloured as usable or not.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.common.ViewHolder;
import com.ralsatix.dyd.applicationclass.CashCoupon;

import java.util.List;

/**
 * 优惠券列表：面额、使用门槛、有效期和状态；作为下单时的选择列表时标出已选的那张
 */
public class CashCouponAdapter extends BaseAdapter {

    /**
     * These are the CashCoupon.getZt() values that the status switch recognises; any other value
     * shows an empty status.
     */
    private static final int COUPON_VALID = 0;
    private static final int COUPON_USED = 1;
    private static final int COUPON_LOCKED = 2;

    private Context mContext;

    // the activity's own list, refilled in place before notifyDataSetChanged
    private List<CashCoupon> mCashCoupons;

    /**
     * When true, a selected valid coupon shows the selected label; otherwise selection is ignored.
     */
    private boolean isCreateOrder;

    public CashCouponAdapter(Context context, List<CashCoupon> cashCoupons, boolean isCreateOrder) {
        mContext = context;
        mCashCoupons = cashCoupons;
        this.isCreateOrder = isCreateOrder;
    }

    @Override
    public int getCount() {
        return mCashCoupons.size();
    }

    @Override
    public Object getItem(int position) {
        return mCashCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view may be recycled, so every text, colour and background below is set on each
        // call and nothing from an earlier coupon remains.
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
                R.layout.item_cash_coupon, position);
        TextView amount = holder.getView(R.id.tv_item_cash_coupon_amount);
        TextView threshold = holder.getView(R.id.tv_item_cash_coupon_threshold);
        TextView status = holder.getView(R.id.tv_item_cash_coupon_status);

        CashCoupon coupon = mCashCoupons.get(position);
        amount.setText(mContext.getString(R.string.cb_balance_dikou, coupon.getAmount()));
        // type "0" is a voucher without a minimum order amount
        if ("0".equals(coupon.getType()) || coupon.getQyje() <= 0) {
            threshold.setText(R.string.wallet_coupon_no_threshold);
        } else {
            threshold.setText(mContext.getString(R.string.wallet_coupon_threshold, coupon.getQyje()));
        }
        ((TextView) holder.getView(R.id.tv_item_cash_coupon_valid_date)).setText(mContext.getString(
                R.string.wallet_coupon_valid_date, coupon.getValidFromDate(), coupon.getValidToDate()));

        boolean usable = false;
        switch (coupon.getZt()) {
            case COUPON_VALID:
                // Expiry is checked first, so an expired coupon shows as expired and greyed even
                // if it is selected.
                if (coupon.isExpire()) {
                    status.setText(R.string.wallet_coupon_status_expired);
                } else if (isCreateOrder && coupon.isSelected()) {
                    usable = true;
                    status.setText(R.string.wallet_coupon_selected);
                } else {
                    usable = true;
                    status.setText(R.string.wallet_coupon_status_valid);
                }
                break;
            case COUPON_USED:
                status.setText(R.string.wallet_coupon_status_used);
                break;
            case COUPON_LOCKED:
                status.setText(R.string.wallet_coupon_status_locked);
                break;
            // An unknown zt clears the text, and since usable stays false, the row is greyed.
            default:
                status.setText("");
                break;
        }
        // usable is true only for a valid, unexpired coupon, which gets the accent colour on a
        // white background. Used, locked, expired and unknown rows share the disabled colours.
        int textColor = mContext.getResources().getColor(usable ? R.color.com_accent
                : R.color.wallet_coupon_disabled_text);
        amount.setTextColor(textColor);
        status.setTextColor(textColor);
        holder.getView(R.id.ll_item_cash_coupon).setBackgroundResource(usable ? R.color.com_white
                : R.color.wallet_coupon_disabled_bg);
        return holder.getConvertView();
    }
}
