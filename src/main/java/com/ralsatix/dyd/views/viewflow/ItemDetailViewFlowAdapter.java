/*
 * Supplies one image page per URL in a shared list, loading each picture through Universal Image
 * Loader with one placeholder drawable for loading, missing URIs and failures. Each page's tap
 * starts ItemViewPagerActivity with every URL and the tapped position. When page 0's picture
 * finishes loading, its bitmap goes to the FetchFirstImageBitmap listener. That listener must be
 * set before page 0 loads.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralsatix.dyd.activity.ItemViewPagerActivity;

import java.util.List;

/**
 * Photos of an item for the item detail's ViewFlow. A tap opens the full-screen viewer on that
 * photo; the first photo's bitmap is handed to FetchFirstImageBitmap (the share picture).
 */
public class ItemDetailViewFlowAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /** Held by reference: the caller fills it and calls notifyDataSetChanged. */
    private final List<String> mImageUrls;
    private final DisplayImageOptions mOptions;
    /**
     * Receives page 0's bitmap. It is called on every finished load of position 0, so it can be
     * called more than once if the page is built again.
     */
    private FetchFirstImageBitmap mFetchFirstImageBitmap;

    public interface FetchFirstImageBitmap {
        void onFirstImageLoaded(Bitmap btm);
    }

    public ItemDetailViewFlowAdapter(Context context, List<String> imageUrls) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageUrls = imageUrls;
        // resetViewBeforeLoading clears a reused convert view, so it does not show the previous
        // page's picture while the new one loads.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_shop_hot_goods)
                .showImageForEmptyUri(R.drawable.default_shop_hot_goods)
                .showImageOnFail(R.drawable.default_shop_hot_goods)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setFetchFirstImageBitmap(FetchFirstImageBitmap fetchFirstImageBitmap) {
        mFetchFirstImageBitmap = fetchFirstImageBitmap;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public String getItem(int position) {
        return mImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the URLs.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused view already holds the inflated layout. Only the listener and the image are set
        // again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_item_detail_view_flow, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_item_detail_view_flow);
        // A new listener is set on every call, because a reused view would otherwise keep the
        // click target of the position it showed before.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ItemViewPagerActivity.class);
                // The URL array is built at tap time, so it reflects the list as it is then.
                intent.putExtra("imageUrls", mImageUrls.toArray(new String[mImageUrls.size()]));
                intent.putExtra("currentItem", position);
                mContext.startActivity(intent);
            }
        });
        ImageLoader.getInstance().displayImage(getItem(position), imageView, mOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only position 0 reports its bitmap. Other pages load without a callback.
                        if (position == 0) {
                            mFetchFirstImageBitmap.onFirstImageLoaded(loadedImage);
                        }
                    }
                });
        return convertView;
    }
}
