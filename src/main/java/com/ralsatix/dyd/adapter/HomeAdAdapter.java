/*
 * Shows home-page ads as image rows as wide as the screen minus a margin on each side, with each
 * row's height following that ad's own aspect ratio. The row width is worked out once at
 * construction. Every bind sets the row's layout params from the ad's width and height. Images
 * load through the shared ImageLoader with disk caching only, and the ad placeholder drawable is
 * shown for a blank URL, while loading, or on failure. update either swaps in a new list or
 * empties the current one, then notifies the list.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.applicationclass.entity.HomeAdVO;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的广告适配器
 */
public class HomeAdAdapter extends BaseAdapter {

    private static final String TAG = "HomeAdAdapter";

    private Context mContext;
    /**
     * Shared by every row and set once by initItemSize.
     */
    private int mItemWidth;
    private DisplayImageOptions mOption;
    private List<HomeAdVO> mDataList;

    public HomeAdAdapter(Context context, List<HomeAdVO> data) {
        mContext = context;
        // A null or empty argument is replaced by a new list, so mDataList is never null.
        if (null != data && data.size() > 0) {
            mDataList = data;
        } else {
            mDataList = new ArrayList<HomeAdVO>();
        }
        // Runs after mContext is assigned, because initItemSize reads resources through it.
        initItemSize();
        initOption();
    }

    private void initOption() {
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.anchor_main_advertisement) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.anchor_main_advertisement)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.anchor_main_advertisement)  //设置图片加载/解码过程中错误时候显示的图片
                .resetViewBeforeLoading(false)  //设置图片在下载前是否重置，复位
                .cacheInMemory(false)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)  //设置图片以如何的编码方式显示
                .build(); //构建完成
    }

    private void initItemSize() {
        int screenWidth = DisplayUtil.getScreenSize().x;
        // getDimension returns pixels. Example: a 1080 px screen with a 24 px margin gives a row
        // width of 1080 - 48 = 1032 px.
        int padding = (int) mContext.getResources().getDimension(R.dimen.com_home_margin_8);
        mItemWidth = screenWidth - padding * 2;
    }

    /**
     * A non-empty list replaces the reference. Otherwise the current list is cleared in place,
     * which also empties the list object passed in by the constructor or by the last update.
     */
    public void update(List<HomeAdVO> data) {
        if (null != data && data.size() > 0) {
            this.mDataList = data;
        } else {
            mDataList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            XXLog.d(TAG, "getView: the itemVIew is inflating==position==" + position);
            // Inflating with a null parent leaves the row without layout params from the layout
            // file; setItemSize supplies them on every bind.
            convertView = View.inflate(mContext, R.layout.item_home_ad, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            XXLog.d(TAG, "getView: the itemVIew is getHolder==position==" + position);
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so the image and size are refreshed on each bind.
        holder.setItemData(mDataList.get(position));
        return convertView;
    }


    class ViewHolder {
        private View mItemView;
        private HomeAdVO mData;
        private ImageView mIvAd;

        ViewHolder(View itemView) {
            mItemView = itemView;
            mIvAd = (ImageView) itemView.findViewById(R.id.iv_item_home_advertisement);
        }

        public void setItemData(final HomeAdVO data) {
            // Stored first because setItemSize reads the ad's width and height from mData.
            this.mData = data;
            // A null or blank URL shows the placeholder directly and starts no image request.
            if (StringUtil.isNullorBlank(data.getAdImg())) {
                mIvAd.setImageResource(R.drawable.anchor_main_advertisement);
            } else {
                ImageLoader.getInstance().displayImage(
                        data.getAdImg(),
                        mIvAd,
                        mOption,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                String url = (String) mIvAd.getTag(R.id.iv_item_home_advertisement);
                                if (data.getAdImg().equals(url)) {
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // Tags the image view with the URL of the bitmap now shown, using
                                // the view's own id as the tag key.
                                mIvAd.setTag(R.id.iv_item_home_advertisement, data.getAdImg());
                                mIvAd.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
            setItemSize();
        }

        private void setItemSize() {
            // Divides in float before truncating. Example: a 750×300 ad on a 1032 px row gives 0.4
            // × 1032 = 412.8, so 412 px.
            int height = (int) (((float) mData.getHeight() / mData.getWidth()) * mItemWidth);
            // AbsListView params are the type the list expects on its rows: the item width, and
            // the height that keeps the ad's aspect ratio.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                    (mItemWidth, height);

            mItemView.setLayoutParams(layoutParams);
        }
    }
}
