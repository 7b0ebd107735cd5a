package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.CashCoupon;

import java.util.List;

/**
 * 优惠券列表：面额、使用门槛、有效期和状态；作为下单时的选择列表时标出已选的那张
 */
public class CashCouponAdapter extends BaseAdapter {

    private static final int COUPON_VALID = 0;
    private static final int COUPON_USED = 1;
    private static final int COUPON_LOCKED = 2;

    private Context mContext;

    // the activity's own list, refilled in place before notifyDataSetChanged
    private List<CashCoupon> mCashCoupons;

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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_coupon, parent, false);
            holder = new ViewHolder();
            holder.mmLlCoupon = convertView.findViewById(R.id.ll_item_cash_coupon);
            holder.mmTvAmount = (TextView) convertView.findViewById(R.id.tv_item_cash_coupon_amount);
            holder.mmTvThreshold = (TextView) convertView.findViewById(R.id.tv_item_cash_coupon_threshold);
            holder.mmTvValidDate = (TextView) convertView.findViewById(R.id.tv_item_cash_coupon_valid_date);
            holder.mmTvStatus = (TextView) convertView.findViewById(R.id.tv_item_cash_coupon_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CashCoupon coupon = mCashCoupons.get(position);
        holder.mmTvAmount.setText(mContext.getString(R.string.wallet_money, coupon.getAmount()));
        // type "0" is a voucher without a minimum order amount
        if ("0".equals(coupon.getType()) || coupon.getQyje() <= 0) {
            holder.mmTvThreshold.setText(R.string.wallet_coupon_no_threshold);
        } else {
            holder.mmTvThreshold.setText(mContext.getString(R.string.wallet_coupon_threshold, coupon.getQyje()));
        }
        holder.mmTvValidDate.setText(mContext.getString(R.string.wallet_coupon_valid_date,
                coupon.getValidFromDate(), coupon.getValidToDate()));

        boolean usable = false;
        switch (coupon.getZt()) {
            case COUPON_VALID:
                if (coupon.isExpire()) {
                    holder.mmTvStatus.setText(R.string.wallet_coupon_status_expired);
                } else if (isCreateOrder && coupon.isSelected()) {
                    usable = true;
                    holder.mmTvStatus.setText(R.string.wallet_coupon_selected);
                } else {
                    usable = true;
                    holder.mmTvStatus.setText(R.string.wallet_coupon_status_valid);
                }
                break;
            case COUPON_USED:
                holder.mmTvStatus.setText(R.string.wallet_coupon_status_used);
                break;
            case COUPON_LOCKED:
                holder.mmTvStatus.setText(R.string.wallet_coupon_status_locked);
                break;
            default:
                holder.mmTvStatus.setText("");
                break;
        }
        int textColor = mContext.getResources().getColor(usable ? R.color.wallet_accent
                : R.color.wallet_coupon_disabled_text);
        holder.mmTvAmount.setTextColor(textColor);
        holder.mmTvStatus.setTextColor(textColor);
        holder.mmLlCoupon.setBackgroundResource(usable ? R.color.wallet_row_bg
                : R.color.wallet_coupon_disabled_bg);
        return convertView;
    }

    private static class ViewHolder {
        View mmLlCoupon;
        TextView mmTvAmount;
        TextView mmTvThreshold;
        TextView mmTvValidDate;
        TextView mmTvStatus;
    }
}
