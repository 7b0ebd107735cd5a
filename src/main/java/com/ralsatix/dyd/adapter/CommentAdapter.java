/*
 * Backs a horizontal strip of comment pictures. Each new row inflates the comment-picture layout,
 * finds its picture, add and delete views once and keeps them in a holder stored as the view tag.
 * Each row also registers a layout listener that copies the row's measured height onto the
 * HorizontalListView given through setHorizontalListView, so that view must be set before any row
 * is laid out. initAction links a view's click to the OnPictureClickListener with the item and a
 * delete flag; that listener is read when the click happens.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ralsatix.dyd.applicationclass.CommentPicModel;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.views.horizontallistview.HorizontalListView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = CommentAdapter.class.getSimpleName();

    private Context mContext;
    private List<CommentPicModel> mData;
    private OnPictureClickListener onPictureClickListener;
    private HorizontalListView mHorizontalListView;
    /**
     * Last row height measured. It is static, so every instance of this adapter shares it, and it
     * stays -1 until a row has been laid out.
     */
    private static int MEASURED_PARENT_HEIGHT = -1;

    private final DisplayImageOptions options;

    public CommentAdapter(Context context, List<CommentPicModel> data) {
        mData = data;
        mContext = context;
        // Rounded corners with an 8 dp radius converted to pixels, the add_default drawable while
        // loading or for an empty URI, and caching in both memory and on disk.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.convertToPx(8)))
                .showImageOnLoading(R.drawable.add_default)
                .showImageForEmptyUri(R.drawable.add_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes made to it appear after the next
        // notifyDataSetChanged.
        return mData.size();
    }

    @Override
    public CommentPicModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must be called before rows are laid out, because the layout listener in getView writes to
     * this view's layout params directly.
     */
    public void setHorizontalListView(HorizontalListView horizontalListView) {
        mHorizontalListView = horizontalListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_pic_list, parent, false);
            final View finalConvertView = convertView;

            // Fires on every global layout pass, not just once, so the list height is reset to a
            // row's height each time. When several rows are attached, the listener that runs last
            // sets the final height.
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    MEASURED_PARENT_HEIGHT = finalConvertView.getHeight();
                    // Reuses the existing params object so the width and params type stay as they
                    // are; setLayoutParams is what makes the new height take effect.
                    ViewGroup.LayoutParams layoutParams = mHorizontalListView.getLayoutParams();
                    layoutParams.height = MEASURED_PARENT_HEIGHT;
                    mHorizontalListView.setLayoutParams(layoutParams);
                }
            });

            // Only freshly inflated rows get a holder; recycled rows bring theirs back through
            // getTag.
            ViewHolder holder = new ViewHolder();
            holder.mmIvPicture = (ImageView) convertView.findViewById(R.id.iv_comment_pic);
            holder.mmLltAddPic = (LinearLayout) convertView.findViewById(R.id.llt_add_comment_pic);
            holder.mmIvDeletePic = (ImageView) convertView.findViewById(R.id.iv_delete_comment_pic);
            convertView.setTag(holder);
        }
        final CommentPicModel item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        return convertView;
    }

    /**
     * Captures item and isDelete for this view, but reads onPictureClickListener only at click
     * time, so a listener set later still receives the click.
     */
    private void initAction(View v, final CommentPicModel item, final boolean isDelete) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onPictureClickListener) {
                    onPictureClickListener.onClick(item, isDelete);
                }
            }
        });
    }

    public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
        this.onPictureClickListener = onPictureClickListener;
    }

    /**
     * isDelete is the flag initAction captured for the clicked view.
     */
    public interface OnPictureClickListener {
        void onClick(CommentPicModel item, boolean isDelete);
    }

    /**
     * Filled once per inflated row so rebinding avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        LinearLayout mmLltAddPic;
        ImageView mmIvDeletePic;
        ImageView mmIvPicture;
    }
}
