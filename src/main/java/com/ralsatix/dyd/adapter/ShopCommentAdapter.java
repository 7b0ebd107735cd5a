/*
 * Shows a shop's customer comments as list rows, one per ShopComment in the supplied list. getView
 * reuses rows through a ViewHolder stored as the row's tag. It fills the date, rating, text,
 * account and an optional shop reply, and rebuilds a horizontal strip of comment pictures through
 * loadCommentPicView. Each picture is loaded with the shared image options, and initPreviewAction
 * wires it to open ItemViewPagerActivity at that picture's index.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsatix.dyd.activity.ItemViewPagerActivity;
import com.ralsatix.dyd.applicationclass.ShopComment;

import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {
    /**
     * The caller's list is used directly, so changes the caller makes show up after the adapter is
     * told to refresh.
     */
    private List<ShopComment> mComments;
    private Context mContext;
    private final DisplayImageOptions options;

    public ShopCommentAdapter(Context context, List<ShopComment> comments) {
        mContext = context;
        mComments = comments;
        // Built once and reused for every picture: the default drawable shows while loading and
        // for an empty URL, bitmaps are cached in memory and on disk, and IN_SAMPLE_INT
        // downsamples by integer factors.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.add_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.add_default) // resource or drawable
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public ShopComment getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the comment object's identity, not its position.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
        // as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_comments_list, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mmRbRating = (RatingBar)convertView.findViewById(R.id.rb_comment_rating);
            holder.mmTvComment = (TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.mmTvPhone = (TextView)convertView.findViewById(R.id.tv_comment_phone);
            holder.mmTvDate = (TextView)convertView.findViewById(R.id.tv_comment_date);
            holder.mmPicScrollView = (HorizontalScrollView) convertView.findViewById(R.id.hsv_shop_comment_group);
            holder.mmPicLinearLayout = (LinearLayout) convertView.findViewById(R.id.llt_shop_comment_pic_list);
            holder.mmTvShopReply = (TextView) convertView.findViewById(R.id.tv_shop_comment_reply);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        ShopComment item = getItem(position);
        // getPjxgsj() is shown only when it is non-null and orders after getPjsj() by compareTo;
        // otherwise getPjsj() is shown.
        if (item.getPjxgsj() != null && item.getPjxgsj().compareTo(item.getPjsj()) > 0) {
            holder.mmTvDate.setText(item.getPjxgsj());
        } else {
            holder.mmTvDate.setText(item.getPjsj());
        }

        holder.mmRbRating.setRating(item.getPjjg());
        holder.mmRbRating.setVisibility(View.VISIBLE);

        holder.mmTvComment.setText(item.getPjnr());
        holder.mmTvPhone.setText(item.getYhzh());
        final String[] picList = item.getPjtpurl();

        // A null or empty picture array hides the whole strip, so a recycled row never shows
        // another comment's pictures.
        if (picList!= null && picList.length > 0) {
            holder.mmPicScrollView.setVisibility(View.VISIBLE);
            loadCommentPicView(holder.mmPicLinearLayout,picList);

        } else {
            holder.mmPicScrollView.setVisibility(View.GONE);
        }

        if (item.getShsfhfpj() == 1) {//商家已回复
            // The reply is formatted into a string resource, then everything from index 5 to the
            // end is drawn grey, leaving the first five characters in the TextView's own colour.
            SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.shop_reply_for_order_comment, item.getShpjhfnr()));
            ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
            builder.setSpan(greySpan, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mmTvShopReply.setText(builder);
            holder.mmTvShopReply.setVisibility(View.VISIBLE);
        } else {
            // Any value other than 1 hides the reply line, which a recycled row may still be
            // showing.
            holder.mmTvShopReply.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Clears the container first because a recycled row still holds the previous comment's picture
     * views, then adds one view per URL in array order.
     */
    private void loadCommentPicView(LinearLayout parent,String[] picList){
        parent.removeAllViews();
        View view = null;
        ImageView picture = null;
        for(int i=0;i<picList.length;i++){
            view =  LayoutInflater.from(mContext).inflate(R.layout.item_comment_pic_list, parent, false);
            picture = (ImageView)view.findViewById(R.id.iv_comment_pic);
            ImageLoader.getInstance().displayImage(picList[i], picture, options);
            initPreviewAction(picture, i, picList);
            parent.addView(view);
        }
    }
    /**
     * The listener captures the whole URL array and this picture's index, so for three pictures a
     * tap on the second opens the pager on all three, starting at index 1.
     */
    private void initPreviewAction(View v, final int index, final String[] picList) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ItemViewPagerActivity.class);
                intent.putExtra("imageUrls",picList);
                intent.putExtra("currentItem",index);
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private static final class ViewHolder {
        public RatingBar mmRbRating;
        public TextView mmTvComment;
        public TextView mmTvDate;
        public TextView mmTvPhone;
        public HorizontalScrollView mmPicScrollView;
        public LinearLayout mmPicLinearLayout;
        public TextView mmTvShopReply;
    }
}
