/*
 * Adapts a list of goods to fixed-width cells showing an image, a name and a formatted price, with
 * images loaded by Universal Image Loader. The width is fixed from the screen size at
 * construction. A cell's height is measured once, on the first getView, and both sizes are exposed
 * through getters.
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
import com.ralsatix.dyd.applicationclass.entity.BaseGoodsVO;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.PriceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热销商品（横向列表）适配器
 */
public class HomeSaleHotAdapter extends BaseAdapter {

    private final Context mContext;
    private List<BaseGoodsVO> mDataList = new ArrayList<BaseGoodsVO>();
    private final DisplayImageOptions mOption;
    /* 每个商品的宽度：一屏放下三个半，提示可以横向滑动 */
    private final int mItemWidth;
    /* 第一个商品量出来后才知道，在这之前为 0 */
    private int mItemHeight;

    public HomeSaleHotAdapter(Context context, List<BaseGoodsVO> data) {
        mContext = context;
        // A null list keeps the empty list made by the field initialiser, and update treats null
        // the same way, so getCount never sees null.
        if (data != null) {
            mDataList = data;
        }
        // The multiplication comes first so integer division loses less: a 1080 px wide screen
        // gives 2160 / 7 = 308 px per item.
        mItemWidth = DisplayUtil.getScreenSize().x * 2 / 7;
        // The same placeholder is shown while loading, for an empty URL and on failure; loaded
        // images are cached in memory and on disk.
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_shop_hot_goods)
                .showImageForEmptyUri(R.drawable.default_shop_hot_goods)
                .showImageOnFail(R.drawable.default_shop_hot_goods)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void update(List<BaseGoodsVO> data) {
        mDataList = data == null ? new ArrayList<BaseGoodsVO>() : data;
        notifyDataSetChanged();
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public BaseGoodsVO getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_home_sale_hot, null);
            // View.inflate with a null root drops the layout's own root params, so the width is
            // set here explicitly.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_sale_hot_goods_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_sale_hot_goods_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_sale_hot_goods_price);
            // 图片为正方形，边长为去掉左右内边距后的宽度
            int imgSize = mItemWidth - convertView.getPaddingLeft() - convertView.getPaddingRight();
            // Example: a 308 px width with 8 px padding on each side makes a 292 px square image.
            // The height is set once, when the view is created, and recycled views keep it.
            holder.ivImg.getLayoutParams().height = imgSize;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseGoodsVO goods = getItem(position);
        holder.tvName.setText(goods.getGoodsName());
        holder.tvPrice.setText(mContext.getString(R.string.odp_goods_price, PriceUtil.format(goods.getOnSalePrice())));
        ImageLoader.getInstance().displayImage(goods.getGoodsImg(), holder.ivImg, mOption);

        // The cell is measured with an exact width and an unbounded height. The result is kept for
        // good, so later items of a different height, even after update, do not change it.
        if (mItemHeight == 0) {
            convertView.measure(View.MeasureSpec.makeMeasureSpec(mItemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mItemHeight = convertView.getMeasuredHeight();
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvPrice;
    }
}
