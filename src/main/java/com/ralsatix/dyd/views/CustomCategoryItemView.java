/*
 * Shows one hot category on the home page as a title, a description and an image, filled from a
 * HomeMainDataVO.CategoryHotVO by setItemData. initView inflates the layout and reads the image
 * size once. setOption supplies the image loader options that setItemData uses, so it must be
 * called before data is bound. setWidth and setHeight fix the size that onMeasure reports.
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.applicationclass.entity.HomeMainDataVO;

/**
 * 首页热门分类条目视图
 */
public class CustomCategoryItemView extends LinearLayout {
	private TextView mTvTitle, mTvDesc;
	private ImageView mIvImg;

	private DisplayImageOptions mOption;
	/**
	 * Sizes in pixels set from outside; zero, the default, leaves the parent's spec in force.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Side of the square target the image is decoded for.
	 */
	private int mImgWidth;

	public CustomCategoryItemView(Context context) {
		super(context);
		initView(context);
	}

	public CustomCategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Pixel width used in onMeasure. Only values above 0 take effect; otherwise the parent's
	 * measure spec holds.
	 */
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
		View.inflate(context, R.layout.item_home_category_hot, this);
		mTvTitle = (TextView) findViewById(R.id.tv_item_home_category_hot_title);
		mTvDesc = (TextView) findViewById(R.id.tv_item_home_category_hot_desc);
		mIvImg = (ImageView) findViewById(R.id.tv_item_home_category_hot_img);

		// getDimension returns pixels as a float, and the cast truncates it.
		mImgWidth = (int) context.getResources().getDimension(R.dimen.home_category_img_size);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// The view sets its own layout params, filling its parent and centered.
		this.setLayoutParams(params);
		this.setOrientation(VERTICAL);
	}

	public void setItemData(HomeMainDataVO.CategoryHotVO data) {
		// Blank or null text is cleared rather than skipped, so no text from earlier data stays in
		// the view.
		if (!StringUtil.isNullorBlank(data.getCategoryName())) {
			mTvTitle.setText(data.getCategoryName());
		} else {
			mTvTitle.setText("");
		}
		if (!StringUtil.isNullorBlank(data.getCategoryDesc())) {
			mTvDesc.setText(data.getCategoryDesc());
		} else {
			mTvDesc.setText("");
		}
		if (!StringUtil.isNullorBlank(data.getCategoryImg())) {
			// loadImage only fetches and decodes the image for an mImgWidth square; the listener
			// is what puts the bitmap into mIvImg.
			ImageLoader.getInstance().loadImage(data.getCategoryImg(),new ImageSize(mImgWidth, mImgWidth), mOption,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The same placeholder shows while loading and on failure.
							mIvImg.setImageResource(R.drawable.anchor_main_pos_direct);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							mIvImg.setImageResource(R.drawable.anchor_main_pos_direct);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							mIvImg.setImageBitmap(bitmap);
						}

						// A cancelled load leaves whatever image is already shown.
						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			// With no image URL the placeholder is shown straight away.
			mIvImg.setImageResource(R.drawable.anchor_main_pos_direct);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A width or height set from outside is exact; otherwise the parent's spec holds.
		int w;
		// For example, mWidth 240 gives an EXACTLY 240 spec, whatever the parent offered.
		if (mWidth > 0) {
			w = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		} else {
			w = widthMeasureSpec;
		}
		int h;
		if (mHeight > 0) {
			h = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
		} else {
			h = heightMeasureSpec;
		}
		super.onMeasure(w, h);
	}
}
