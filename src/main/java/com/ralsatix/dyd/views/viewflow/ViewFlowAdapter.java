/*
 * Feeds banner ads from a list of HomeAddModel into a ViewFlow. Each row inflates an image view,
 * loads the ad picture through the image loader, and opens HtmlPageLoaderActivity with the ad's
 * URL when tapped. For an ad flagged as needing login, a logged-out user is sent to the login
 * screen. A logged-in user gets the member token appended to the URL, and a statistics event is
 * recorded.
 */
package com.ralsatix.dyd.views.viewflow;

import android.content.Context;
import android.content.Intent;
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
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.applicationclass.HomeAddModel;
import com.ralsatix.dyd.util.LoginUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewFlowAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;

	private static int sAimedHeight = -1;

	private final DisplayImageOptions options;

	private List<HomeAddModel> mData;

	private ViewFlow mViewFlow;

	private final static String NEED_LOGIN = "1";
	    
	public ViewFlowAdapter(Context context, List<HomeAddModel> data,
			ViewFlow viewFlow) {
		mContext = context;
		mViewFlow = viewFlow;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shows a placeholder image while loading or when the URI is empty, resets recycled views
		// before loading, and caches images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.add_default) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.add_default) // resource or
																// drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.displayer(new BitmapDisplayer() {
					// Asks the ViewFlow to lay out again when a bitmap arrives, so that it
					// re-measures around the loaded image.
					@Override
					public void display(Bitmap bmp, ImageAware imageAware,
							LoadedFrom loadedFrom) {
						mViewFlow.requestLayout();
						imageAware.setImageBitmap(bmp);
					}
				}).cacheOnDisk(true).build();
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public HomeAddModel getItem(int position) {
		// A null list gives null, while a position outside the list makes List.get throw.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and tagged with a holder; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_banner_ad, null);
			ViewHolder holder = new ViewHolder();
			holder.imgViewAd = (ImageView) convertView
					.findViewById(R.id.iv_home_banner_add);
			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final HomeAddModel addModel = getItem(position);

		// The listener is set again on every bind so that it uses the ad now at this position, not
		// the one the recycled view showed before.
		holder.imgViewAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HtmlPageLoaderActivity.class);
				if (NEED_LOGIN.equals(addModel.getNeedLogin())) {
					if (PreferenceUtil.getMemberInfo() == null) {
						LoginUtil.gotoLogin(mContext);
						return;
					}
					// Example: URL /a with token T becomes /a?token=T.
					StringBuilder url = new StringBuilder(addModel.getUrl());
					url.append("?token=")
							.append(PreferenceUtil.getMemberInfo().getToken());
					intent.putExtra("url", url.toString());
					
					Map<String, String> data = new HashMap<String, String>();
					data.put(mContext.getString(R.string.dyd_event_on_home_activity_key), addModel.getUrl());
					StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_activity, data);
				} else {
					intent.putExtra("url", addModel.getUrl());
				}
				mContext.startActivity(intent);
			}
		});

		String imgUrl = addModel.getPic();
		ImageLoader.getInstance().displayImage(imgUrl, holder.imgViewAd,
				options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgViewAd;
	}
}
