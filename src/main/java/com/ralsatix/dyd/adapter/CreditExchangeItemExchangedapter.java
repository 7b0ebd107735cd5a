/*
 * Feeds a list of credit-exchange items with placeholder rows. The constructor fills the adapter's
 * own list with 50 empty ItemsExchange objects, so getCount is fixed at 50. getView binds every
 * row, whatever its position, to the launcher icon and blank text.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.CashCoupon;
import com.ralsatix.dyd.applicationclass.ItemsExchange;

import java.util.ArrayList;
import java.util.List;

public class CreditExchangeItemExchangedapter extends BaseAdapter {

    /**
     * Created here and never replaced, so getCount and getItem always see the 50 placeholders.
     */
    private List<ItemsExchange> mItemsExchanges = new ArrayList<ItemsExchange>();

    private Context mContext;

    public CreditExchangeItemExchangedapter(Context context, List<CashCoupon> cashCoupons) {
        mContext = context;
        //填充50个空的占位项
        for (int i = 0; i < 50; i++) {
            mItemsExchanges.add(new ItemsExchange());
        }
    }

    @Override
    public int getCount() {
        return mItemsExchanges.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemsExchanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit_exchange_items_exchange_list,
                                                                parent, false);
            // The tag is set before the fields are filled; this order works because the same
            // holder object is stored and then populated.
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
            holder.mmItemExchangePicture = (ImageView) convertView
                    .findViewById(R.id.iv_item_items_exchange_picture);
            holder.mmItemName = (TextView) convertView.findViewById(R.id.tv_item_items_name);
            holder.mmItemAmount = (TextView) convertView.findViewById(R.id.tv_item_item_amount);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        //写入占位数据
        holder.mmItemExchangePicture.setImageResource(R.drawable.ic_launcher);
        holder.mmItemName.setText(" ");
        holder.mmItemAmount.setText(" ");
        return convertView;
    }

    private static class ViewHolder {
        public ImageView mmItemExchangePicture;

        public TextView mmItemName;

        public TextView mmItemAmount;
    }
}
