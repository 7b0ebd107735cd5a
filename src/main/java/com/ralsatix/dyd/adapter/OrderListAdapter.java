package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.OrderInfo;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.DateUtil;
import com.ralsatix.dyd.util.PriceUtil;

import java.util.List;

/**
 * Rows of the orders tab. Each row offers the actions of its order status (the same ones as the
 * order detail page) and opens the detail when tapped; the fragment carries the actions out.
 */
public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderInfo> mData;
    private OnOrderStateAction mOrderStateAction;
    /** Server time of the last page, so order times read "today", "yesterday" ... */
    private long mServerTime;

    public OrderListAdapter(Context context, List<OrderInfo> data) {
        mContext = context;
        mData = data;
    }

    public void setOrderStateAction(OnOrderStateAction orderStateAction) {
        mOrderStateAction = orderStateAction;
    }

    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
            holder = new ViewHolder();
            holder.mmTvShopName = (TextView) convertView.findViewById(R.id.tv_order_list_shop_name);
            holder.mmTvStatus = (TextView) convertView.findViewById(R.id.tv_order_list_status);
            holder.mmTvTime = (TextView) convertView.findViewById(R.id.tv_order_list_time);
            holder.mmTvAmount = (TextView) convertView.findViewById(R.id.tv_order_list_amount);
            holder.mmBtnMain = (Button) convertView.findViewById(R.id.btn_order_list_main_action);
            holder.mmBtnSecond = (Button) convertView.findViewById(R.id.btn_order_list_second_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderInfo info = getItem(position);
        holder.mmTvShopName.setText(info.getShmc());
        holder.mmTvStatus.setText(Configuration.orderStatus.get(info.getDdzt()));
        holder.mmTvTime.setText(DateUtil.formatOrderDate(mContext, mServerTime, info.getCjsj()));
        holder.mmTvAmount.setText(mContext.getString(R.string.orders_goods_amount,
                info.getDdspzsl(), PriceUtil.formatPrice(info.getDdje())));

        holder.mmBtnSecond.setVisibility(View.GONE);
        holder.mmBtnMain.setVisibility(View.VISIBLE);
        switch (info.getDdzt()) {
            case Configuration.TRADE_WAIT_ACCEPT:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.CANCEL, R.string.ol_order_operation_01);
                break;
            case Configuration.TRADE_WAIT_PAYMENT:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.TO_PAY, R.string.go_to_pay);
                bindAction(holder.mmBtnSecond, info, OnOrderStateAction.OrderAction.CANCEL, R.string.ol_order_operation_01);
                holder.mmBtnSecond.setVisibility(View.VISIBLE);
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.CALL_BUSINESS, R.string.contact_shang_hu);
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.RECEIVE, R.string.odp_confirm_receive_goods);
                break;
            case Configuration.TRADE_FINISHED:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.TO_SEE_COMMENT, R.string.comment_list);
                break;
            case Configuration.TRADE_WAIT_COMMENT:
                bindAction(holder.mmBtnMain, info, OnOrderStateAction.OrderAction.COMMENT, R.string.odp_order_ping_jia);
                break;
            default:
                // cancelled or refunded: nothing left to do
                holder.mmBtnMain.setVisibility(View.GONE);
                break;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(info, OnOrderStateAction.OrderAction.SHOW_ORDERDETAIL);
            }
        });
        return convertView;
    }

    private void bindAction(Button button, final OrderInfo info,
            final OnOrderStateAction.OrderAction action, int textId) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(info, action);
            }
        });
    }

    private void doAction(OrderInfo info, OnOrderStateAction.OrderAction action) {
        mOrderStateAction.onOrderStateAction(info, action);
    }

    /**
     * What a row asks its host to do with an order.
     */
    public interface OnOrderStateAction {

        enum OrderAction {
            CANCEL, CALL_BUSINESS, RECEIVE, TO_SEE_COMMENT, COMMENT, TO_PAY, SHOW_ORDERDETAIL
        }

        void onOrderStateAction(OrderInfo info, OrderAction action);
    }

    private static class ViewHolder {
        TextView mmTvShopName;
        TextView mmTvStatus;
        TextView mmTvTime;
        TextView mmTvAmount;
        Button mmBtnMain;
        Button mmBtnSecond;
    }
}
