/*
 * Fills the order rows from the shared list and turns every tap into a call on one
 * OnOrderStateAction host. Each bind resets both buttons, then a switch on the order status picks
 * which buttons show and which action each sends. Times are formatted against the server time set
 * by the host. Tapping the row itself sends SHOW_ORDERDETAIL.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.common.ViewHolder;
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
    /**
     * Receives every button and row tap, so it must be set before the user can tap a row.
     */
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

    /**
     * Read only while binding, so rows already on screen change only after notifyDataSetChanged.
     */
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
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
                R.layout.item_order_list, position);
        // Final so the click listeners created below can capture this row's order.
        final OrderInfo info = getItem(position);
        ((TextView) holder.getView(R.id.tv_order_list_shop_name)).setText(info.getShmc());
        ((TextView) holder.getView(R.id.tv_order_list_status)).setText(Configuration.orderStatus.get(info.getDdzt()));
        ((TextView) holder.getView(R.id.tv_order_list_time)).setText(
                DateUtil.formatOrderDate(mContext, mServerTime, info.getCjsj()));
        ((TextView) holder.getView(R.id.tv_order_list_amount)).setText(mContext.getString(
                R.string.orders_goods_amount, info.getDdspzsl(), PriceUtil.formatPrice(info.getDdje())));

        Button mainButton = holder.getView(R.id.btn_order_list_main_action);
        Button secondButton = holder.getView(R.id.btn_order_list_second_action);
        // Both buttons are reset first because a recycled row keeps the visibility left by its
        // previous order; only the waiting-payment case shows the second button again.
        secondButton.setVisibility(View.GONE);
        mainButton.setVisibility(View.VISIBLE);
        // For example, an order waiting for payment gets "go to pay" on the main button and cancel
        // on the second one, while an unlisted status leaves no button at all.
        switch (info.getDdzt()) {
            case Configuration.TRADE_WAIT_ACCEPT:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.CANCEL, R.string.ol_order_operation_01);
                break;
            case Configuration.TRADE_WAIT_PAYMENT:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.TO_PAY, R.string.go_to_pay);
                bindAction(secondButton, info, OnOrderStateAction.OrderAction.CANCEL, R.string.ol_order_operation_01);
                secondButton.setVisibility(View.VISIBLE);
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.CALL_BUSINESS, R.string.contact_shang_hu);
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.RECEIVE, R.string.odp_confirm_receive_goods);
                break;
            case Configuration.TRADE_FINISHED:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.TO_SEE_COMMENT, R.string.comment_list);
                break;
            case Configuration.TRADE_WAIT_COMMENT:
                bindAction(mainButton, info, OnOrderStateAction.OrderAction.COMMENT, R.string.odp_order_ping_jia);
                break;
            default:
                // cancelled or refunded: nothing left to do
                mainButton.setVisibility(View.GONE);
                break;
        }

        // Set on each bind, replacing the listener a recycled row held for its previous order.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderStateAction.onOrderStateAction(info, OnOrderStateAction.OrderAction.SHOW_ORDERDETAIL);
            }
        });
        return holder.getConvertView();
    }

    /**
     * Sets the label and replaces the button's listener so that a tap reports this order together
     * with the given action.
     */
    private void bindAction(Button button, final OrderInfo info,
            final OnOrderStateAction.OrderAction action, int textId) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderStateAction.onOrderStateAction(info, action);
            }
        });
    }

    /**
     * What a row asks its host to do with an order.
     */
    public interface OnOrderStateAction {

        /**
         * SHOW_ORDERDETAIL comes only from a tap on the row; the other values come from the
         * buttons.
         */
        enum OrderAction {
            CANCEL, CALL_BUSINESS, RECEIVE, TO_SEE_COMMENT, COMMENT, TO_PAY, SHOW_ORDERDETAIL
        }

        void onOrderStateAction(OrderInfo info, OrderAction action);
    }
}
