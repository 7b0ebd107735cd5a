package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.applicationclass.ShareOrder;

import java.util.List;

/**
 * Rows of the shared orders list: user, purchase line, message and the shared pictures.
 */
public class ShareOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShareOrder> mData;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_order_list, parent, false);
            holder = new ViewHolder();
            holder.mmTvUserName = (TextView) convertView.findViewById(R.id.tv_share_order_user_name);
            holder.mmTvShopName = (TextView) convertView.findViewById(R.id.tv_share_order_shop_name);
            holder.mmTvMessage = (TextView) convertView.findViewById(R.id.tv_share_order_message);
            holder.mmPicScrollView = (HorizontalScrollView) convertView.findViewById(R.id.hsv_share_order_pic_group);
            holder.mmLltPicList = (LinearLayout) convertView.findViewById(R.id.llt_share_order_pic_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareOrder item = getItem(position);
        holder.mmTvUserName.setText(item.getUserName());
        holder.mmTvShopName.setText(item.getShopName());
        holder.mmTvMessage.setText(item.getShareMessage());

        // a recycled row may still hold the pictures of another order
        holder.mmLltPicList.removeAllViews();
        List<String> pictures = item.getShareImageList();
        if (pictures != null && !pictures.isEmpty()) {
            for (String url : pictures) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_pic_list, holder.mmLltPicList, false);
                ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.iv_comment_pic), options);
                holder.mmLltPicList.addView(view);
            }
            holder.mmPicScrollView.setVisibility(View.VISIBLE);
        } else {
            holder.mmPicScrollView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView mmTvUserName;
        TextView mmTvShopName;
        TextView mmTvMessage;
        HorizontalScrollView mmPicScrollView;
        LinearLayout mmLltPicList;
    }
}
