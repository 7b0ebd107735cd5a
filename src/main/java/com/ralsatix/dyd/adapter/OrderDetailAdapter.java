/*
 * Shows the goods lines of one order, one row per element of the given list, bound through
 * ViewHolder so rows and their child views are reused. Each row loads the goods picture with
 * Universal Image Loader and fills the name with spec, the unit price and the quantity from format
 * strings. The adapter keeps the caller's list, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.adapter.common.ViewHolder;
import com.ralsatix.dyd.net.response.GoodsResponse;
import com.ralsatix.dyd.util.PriceUtil;

import java.util.List;

/**
 * Goods lines of an order on the order detail page: picture, name and spec, price, quantity.
 */
public class OrderDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsResponse> mData;
    /**
     * Shared by every row: a placeholder shows while loading and for an empty URL,
     * resetViewBeforeLoading clears a recycled ImageView so the previous goods picture does not
     * linger, and images are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_shop_hot_goods)
            .showImageForEmptyUri(R.drawable.default_shop_hot_goods)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public OrderDetailAdapter(Context context, List<GoodsResponse> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public GoodsResponse getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_order_detail_goods_list only for a new row; recycled rows reuse the holder
        // stored in their tag.
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
                R.layout.item_order_detail_goods_list, position);
        GoodsResponse item = getItem(position);
        // The load runs asynchronously into the row's ImageView. In the name line below, a null
        // spec becomes an empty string so the format never prints null, and the third format
        // argument is always empty.
        ImageLoader.getInstance().displayImage(item.getSptp(),
                (ImageView) holder.getView(R.id.iv_order_goods_pic), options);
        ((TextView) holder.getView(R.id.tv_order_goods_name)).setText(mContext.getString(
                R.string.fmt_shop_goods_name, item.getSpmc(), item.getGgxh() == null ? "" : item.getGgxh(), ""));
        ((TextView) holder.getView(R.id.tv_order_goods_price)).setText(mContext.getString(
                R.string.odp_goods_price, PriceUtil.formatPrice(item.getLsj())));
        ((TextView) holder.getView(R.id.tv_order_goods_count)).setText(mContext.getString(
                R.string.orders_goods_count, item.getSpsl()));
        return holder.getConvertView();
    }
}
