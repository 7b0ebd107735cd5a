/*
 * Shows one full-width home-screen advertisement image and opens the ad's action URL on tap.
 * Construction computes the item width from the screen, inflates the layout and builds the image
 * options. setHomeAdData stores the ad and loads its image at a size derived from the ad's
 * declared width and height. The bitmap is set by hand, and an OutOfMemoryError thrown while
 * starting the load hides the image.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.applicationclass.entity.HomeAdVO;
import com.ralsatix.dyd.manager.IntentManager;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

public class CustomHomeAdView extends RelativeLayout implements View.OnClickListener {
    private ImageView mIvAd;
    private int mItemWidth;
    private HomeAdVO mData;

    private Context mContext;
    private DisplayImageOptions mOption;

    public CustomHomeAdView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CustomHomeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CustomHomeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. With memory caching off and
     * integer-factor downsampling, large ad bitmaps cost less memory. Disk caching stays on, and
     * each image fades in over 300 ms.
     */
    private void initOption() {
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.anchor_main_advertisement)
                .showImageForEmptyUri(R.drawable.anchor_main_advertisement)
                .showImageOnFail(R.drawable.anchor_main_advertisement)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    private void initView() {
        int padding = (int) mContext.getResources().getDimension(R.dimen.com_home_margin_8);
        // The width is the screen minus a margin on each side: with a 1080 px screen and a 24 px
        // margin, it is 1032.
        mItemWidth = DisplayUtil.getScreenSize().x - padding * 2;

        setBackgroundColor(getResources().getColor(R.color.com_gray_bg));
        inflate(mContext, R.layout.item_home_ad_v2, this);
        mIvAd = (ImageView) findViewById(R.id.iv_item_home_ad);
        // The whole view takes taps, not just the image.
        setOnClickListener(this);

        initOption();
    }

    /**
     * data must not be null, since getAdImg is called on it at once. It is stored before loading
     * so the callbacks compare against this ad.
     */
    public void setHomeAdData(HomeAdVO data) {
        mData = data;
        if (!StringUtil.isNullorBlank(data.getAdImg())) {
            try {
                displayImage(data.getAdImg());
            } catch (OutOfMemoryError e) {
                mIvAd.setVisibility(GONE);
                XXLog.e("CustomHomeAdView", "CustomHomeAdView  OutOfMemoryError");
                StatisticsUtil.reportError(mContext, "CustomHomeAdView  OutOfMemoryError");
            }
        } else {
            mIvAd.setImageResource(R.drawable.anchor_main_advertisement);
        }
    }

    /**
     * 显示图片
     */
    private void displayImage(final String imgUrl) {
        ImageSize imageSize = initImageSize();
        // loadImage is not bound to mIvAd, so the bitmap is set by hand when loading completes,
        // and the tag records which URL is shown. A load that ends after other ad data was set
        // leaves the view alone.
        ImageLoader.getInstance().loadImage(imgUrl, imageSize, mOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                String url = (String) mIvAd.getTag(R.id.iv_item_home_advertisement);
                if (imgUrl.equals(url)) {
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failed load only falls back to the placeholder if this URL is still the
                // current ad's image.
                if (imgUrl.equals(mData.getAdImg())) {
                    mIvAd.setImageResource(R.drawable.anchor_main_advertisement);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (imgUrl.equals(mData.getAdImg())) {
                    // The tag records which URL the view now shows.
                    mIvAd.setTag(R.id.iv_item_home_advertisement, imgUrl); //将新的url放入缓存
                    mIvAd.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 计算Imageview的size
     */
    private ImageSize initImageSize() {
        // Sets the decode size, and also the view's layout size when the ad declares both
        // dimensions, keeping the aspect ratio. Example: 750 wide by 300 high at an item width of
        // 1032 gives (300/750)*1032 = 412.8, truncated to 412.
        int itemHeight;
        if (!StringUtil.isNullorBlank(mData.getHeight() + "") && !StringUtil.isNullorBlank(mData.getHeight() + "") && mData.getHeight() != 0 && mData.getWidth() != 0) {
            itemHeight = (int) (((double) mData.getHeight() / mData.getWidth()) * mItemWidth);
            LayoutParams params = (LayoutParams) mIvAd.getLayoutParams();
            // The view's own size is only adjusted when it already has layout params; either way,
            // the returned size still guides decoding.
            if (params != null) {
                params.width = mItemWidth;
                params.height = itemHeight;
                mIvAd.setLayoutParams(params);
            }
        } else {
            // Without usable dimensions the decode height is half the width, for example 516 for
            // 1032, and the view's layout is left unchanged.
            itemHeight = mItemWidth / 2;
        }
        return new ImageSize(mItemWidth, itemHeight);
    }

    @Override
    public void onClick(View v) {
        // Before any ad data is set, a tap does nothing.
        if (mData != null) {
            IntentManager.getInstance().handleUriAction(mContext, mData.getActionUrl());
        }
    }
}
