/*
 * Binds each shared order to a row showing the user name, the shop name, the message and a
 * horizontal strip of pictures. Rows and their fixed children are reused through ViewHolder. The
 * picture strip is rebuilt on every bind: one image view is inflated per URL and loaded with
 * Universal Image Loader.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.adapter.common.ViewHolder;
import com.ralsatix.dyd.applicationclass.ShareOrder;

import java.util.List;

/**
 * Rows of the shared orders list: user, purchase line, message and the shared pictures.
 */
public class ShareOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShareOrder> mData;
    /**
     * Shared by every picture: a placeholder shows while loading and for an empty URL, and images
     * are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.add_default)
            .showImageForEmptyUri(R.drawable.add_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ShareOrderAdapter(Context context, List<ShareOrder> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShareOrder getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_share_order_list only for a new row; a recycled row reuses the holder kept
        // in its tag.
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
                R.layout.item_share_order_list, position);
        ShareOrder item = getItem(position);
        ((TextView) holder.getView(R.id.tv_share_order_user_name)).setText(item.getUserName());
        ((TextView) holder.getView(R.id.tv_share_order_shop_name)).setText(item.getShopName());
        ((TextView) holder.getView(R.id.tv_share_order_message)).setText(item.getShareMessage());

        // a recycled row may still hold the pictures of another order
        LinearLayout picList = holder.getView(R.id.llt_share_order_pic_list);
        picList.removeAllViews();
        List<String> pictures = item.getShareImageList();
        // A null or empty list hides the whole scroll group. For example, three URLs give three
        // image views, added in list order.
        if (pictures != null && !pictures.isEmpty()) {
            for (String url : pictures) {
                // picList is passed as the parent only so the item gets proper layout params;
                // attachToRoot is false, so addView below does the attaching.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_pic_list, picList, false);
                ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.iv_comment_pic), options);
                picList.addView(view);
            }
            // Shown again here, because a recycled row may have been hidden for an order without
            // pictures.
            holder.getView(R.id.hsv_share_order_pic_group).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.hsv_share_order_pic_group).setVisibility(View.GONE);
        }
        return holder.getConvertView();
    }
}
