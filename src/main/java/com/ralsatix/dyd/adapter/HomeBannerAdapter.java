/*
 * Feeds banner images to a list-style view. Each row holds one ImageView kept in a holder, and its
 * image is loaded from the banner's getIamge URL with shared display options. A tap is passed to
 * the registered OnBannerItemClickListener along with the row view and position. The detail-view
 * statistics event is recorded only when that listener is set, right after it handles the tap. The
 * banner list is held by reference, so getCount and getItem read the caller's changes directly.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.ralsatix.dyd.applicationclass.HomeItemBanner;
import com.ralsatix.dyd.util.StatisticsUtil;

import java.util.List;

public class HomeBannerAdapter extends BaseAdapter {
    private static final String TAG = "HomeBannerAdapter";
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<HomeItemBanner.HomeBanner> mBanners;
    private OnBannerItemClickListener mOnBannerItemClickListener;

    private final DisplayImageOptions options;

    public interface OnBannerItemClickListener {
        public void bannerClick(HomeItemBanner.HomeBanner bannerData, View v,int position);
    }

    public HomeBannerAdapter(Context context, List<HomeItemBanner.HomeBanner> banners) {
        this.mBanners = banners;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The custom displayer sets the bitmap with no animation. resetViewBeforeLoading(true)
        // resets a recycled row before its new image arrives, and add_default shows while loading
        // or for an empty URI.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.add_default)
                .showImageForEmptyUri(R.drawable.add_default)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap,
                                        ImageAware imageAware, LoadedFrom loadedFrom) {
                        imageAware.setImageBitmap(bitmap);
                    }
                })
                .cacheOnDisk(true)
                .build();
        this.mBanners = banners;
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public HomeItemBanner.HomeBanner getItem(int position) {
        return mBanners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_banner_ad,
                    parent, false);
            ViewHolder holder = new ViewHolder();
            holder.bannerImage = (ImageView) convertView.findViewById(R.id.iv_home_banner_add);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final HomeItemBanner.HomeBanner item = getItem(position);
        final View finalConvertView = convertView;
        // The click listener is replaced on every bind, new or recycled, so it always carries the
        // current item and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored and no statistics event is sent.
                if (mOnBannerItemClickListener != null) {
                    mOnBannerItemClickListener.bannerClick(item,finalConvertView,position);
                    StatisticsUtil.onEvent(mContext,R.string.dyd_event_on_home_view_action_detail);
                }
            }
        });
        // Called on every bind, so a recycled row always requests the image for its current
        // position.
        ImageLoader.getInstance().displayImage(item.getIamge(), holder.bannerImage,options);
        return convertView;
    }

    /**
     * Read when a click happens, so setting it after rows are bound still takes effect.
     */
    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.mOnBannerItemClickListener = onBannerItemClickListener;
    }

    private static class ViewHolder {
        ImageView bannerImage;
    }
}
