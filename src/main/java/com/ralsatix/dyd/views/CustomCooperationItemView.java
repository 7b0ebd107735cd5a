/*
 * Shows one partner shop on the home page as a logo beside its name, filled from a
 * CooperationShopVO by setItemData. initView inflates the horizontal layout and reads the logo
 * size and spacing once. onMeasure uses those values with the measured width to cap how wide the
 * name may grow. A positive size from setWidth or setHeight overrides the parent's spec, and
 * setOption supplies the image loader options.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.applicationclass.entity.CooperationShopVO;

/**
 * 首页合作商家条目视图
 */
public class CustomCooperationItemView extends LinearLayout {

	/**
	 * Sizes in pixels set from outside; 0, the default, lets the parent's spec hold.
	 */
	private int mWidth;
	private int mHeight;

	private ImageView mIvShopLogo; // 商家logo
	private TextView mTvShopName; // 商家名称
	private DisplayImageOptions mOption;
	private int mIVWidth; // logo尺寸 
	private int mSpacing; // 间距

	public CustomCooperationItemView(Context context) {
		super(context);
		initView(context);
	}

	public CustomCooperationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;

	}

	public void setOption(DisplayImageOptions option) {
		mOption = option;
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.item_home_cooperation, this);
		mIvShopLogo = (ImageView) findViewById(R.id.iv_item_cooperation_shop_logo);
		mTvShopName = (TextView) findViewById(R.id.iv_item_cooperation_shop_name);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		this.setLayoutParams(params);
		this.setOrientation(HORIZONTAL);

		// Both are read once here and used by onMeasure to size the name.
		mIVWidth = (int) context.getResources().getDimension(R.dimen.home_cooperation_logo);
		mSpacing = (int) context.getResources().getDimension(R.dimen.com_home_margin_8);
	}

	public void setItemData(CooperationShopVO data) {
		if (!StringUtil.isNullorBlank(data.getShopImg())) {
			// displayImage binds the image to mIvShopLogo, and the listener also sets the
			// placeholder and the loaded bitmap.
			ImageLoader.getInstance().displayImage(data.getShopImg(), mIvShopLogo, mOption,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The placeholder shows while loading and on failure; a cancelled load
							// changes nothing.
							mIvShopLogo.setImageResource(R.drawable.add_default);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							mIvShopLogo.setImageResource(R.drawable.add_default);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							mIvShopLogo.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			mIvShopLogo.setImageResource(R.drawable.add_default);
		}
		// A blank or null name clears the text, so no earlier shop's name stays.
		if (!StringUtil.isNullorBlank(data.getShopName())) {
			mTvShopName.setText(data.getShopName());
		} else {
			mTvShopName.setText("");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		// A positive mWidth replaces the parent's spec with an exact one.
		if (mWidth > 0) {
			w = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		} else {
			// Without a width set from outside, the parent's spec holds.
			w = widthMeasureSpec;
		}
		int h;
		// A positive mHeight likewise gives an exact height.
		if (mHeight > 0) {
			h = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
		} else {
			h = heightMeasureSpec;
		}

		// 名称最大宽度 = 总宽度 - logo宽度 - 三个间距（宽度不限时不限）
		mTvShopName.setMaxWidth(MeasureSpec.getMode(w) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(w) - (mIVWidth + mSpacing * 3));
		// The cap must be set before super.onMeasure so the TextView is measured with it. For a
		// width of 360 with logo 48 and spacing 8, the name gets 360 - (48 + 24) = 288.
		super.onMeasure(w, h);
	}
}
