/*
 * Drives a RecyclerView shop menu as one flat list of GoodsListItem entries: catalog headers,
 * goods rows, sell-out messages, empty-category placeholders and a loading row. getItemViewType
 * returns each entry's own type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder dispatches on the holder class to fill catalog, goods and sell-out rows. Goods
 * rows log a statistics event for add, subtract and detail taps, then forward the goods to
 * listeners installed through the two setters. getGroupPosition maps any position back to its
 * catalog header by scanning upward.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.applicationclass.GoodsListItem;
import com.ralsatix.dyd.applicationclass.GoodsListItemCatalog;
import com.ralsatix.dyd.applicationclass.GoodsListItemGoods;
import com.ralsatix.dyd.applicationclass.GoodsListItemSellout;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.util.GoodsStatus;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.views.XXGoodsListRecycleView;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsAdapterV30 extends XXGoodsListRecycleView.XXShopGoodsAdapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is read directly, so the caller must notify the
     * adapter after changing it.
     */
    private List<GoodsListItem> mData = new ArrayList<GoodsListItem>();
    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions options;
    private OnListGoodsAmountChangeListener mOnItemAmountNewChangedListener;
    private OnListGoodsClickListener mOnListGoodsClickListener;

    public ShopGoodsAdapterV30(Context context, List<GoodsListItem> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        // resetViewBeforeLoading(true) clears a recycled ImageView before the new goods picture
        // arrives, so the previous product image is not left showing; the default drawable covers
        // loading and empty URLs.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_shop_hot_goods) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_shop_hot_goods) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so each entry's getItemType picks the layout here;
        // only the five listed types get a holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case GoodsListItem.ITEM_TYPE_CATALOG: // catalog title
                View catalogView = mInflater.inflate(R.layout.item_shop_goods_list_catalog_title_v3, parent, false);
                holder = new CatalogViewHolder(catalogView);
                break;
            case GoodsListItem.ITEM_TYPE_GOODS: // goods
                View goodsView = mInflater.inflate(R.layout.item_shop_goods_list_v3, parent, false);
                holder = new GoodsViewHolder(goodsView);
                break;
            case GoodsListItem.ITEM_TYPE_SELL_OUT: // sell-out message
                View sellOutMsgV= mInflater.inflate(R.layout.item_shop_goods_list_sellout, parent, false);
                holder = new SellOutMsgViewHolder(sellOutMsgV);
                break;
            case GoodsListItem.ITEM_TYPE_NO_GOODS: // no goods in category
                View hasNoGoods = mInflater.inflate(R.layout.item_no_goods_for_category, parent, false);
                holder = new HasNoGoodsViewHolder(hasNoGoods);
                break;
            case GoodsListItem.ITEM_TYPE_PROGRESS: // loading progress
                View loadMore = mInflater.inflate(R.layout.progress_item, parent, false);
                holder = new ProgressViewHolder(loadMore);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class; this matches the entry type because each holder class is
        // created for exactly one view type. Empty-category and progress holders fall through and
        // show their layouts as inflated.
        if (holder instanceof CatalogViewHolder) {
            bindCatalogViewHolder((CatalogViewHolder) holder, position);
        } else if (holder instanceof GoodsViewHolder) {
            bindGoodsViewHolder((GoodsViewHolder) holder, position);
        } else if (holder instanceof SellOutMsgViewHolder) {
            bindSellOutMsgViewHolder((SellOutMsgViewHolder) holder, position);
        }
    }

    private void bindSellOutMsgViewHolder(SellOutMsgViewHolder holder,
                                          int position) {
         // The cast holds because only an ITEM_TYPE_SELL_OUT entry produces a
         // SellOutMsgViewHolder.
         GoodsListItemSellout item = (GoodsListItemSellout)mData.get(position);
         holder.mTvMsg.setText(String.valueOf(item.getMessage()));
    }

    private void bindCatalogViewHolder(CatalogViewHolder holder, int position) {
        GoodsListItemCatalog item = (GoodsListItemCatalog) mData.get(position);
        // A null entry or null catalog returns without touching the text, so the header keeps what
        // a recycled holder showed; a null name shows as empty.
        if (item == null) return;
        if (item.catalog != null) {
            holder.mTvCatalogName.setText(item.catalog.getLmmc() == null ? "" : item.catalog.getLmmc());
        }
    }


    /**
     * Fills every part of a goods row from shopGoods and reinstalls the click listeners on each
     * bind, so a recycled holder reflects and acts on the goods it now shows.
     */
    private void setGoodsInfo(final GoodsViewHolder holder, final GoodsListItemGoods item, final  ShopGoods shopGoods){
        ImageLoader.getInstance().displayImage(shopGoods.getSptp(), holder.mIvGoodsImg, options);

        // Width 0 with weight 1 lets the name take the space its siblings leave in the
        // LinearLayout row, and the single-line end ellipsis cuts long names instead of wrapping
        // them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight =1;
        holder.mTvGoodsName.setSingleLine();
        holder.mTvGoodsName.setEllipsize(TextUtils.TruncateAt.END);
        holder.mTvGoodsName.setLayoutParams(layoutParams);
        holder.mTvGoodsName.setText(PublicUtil.stringFilter(shopGoods.getSpmc().trim()));
        holder.mTvGoodsUnit.setText(shopGoods.getGgxh().trim());

        holder.mTvGoodsSubName.setText(PublicUtil.stringFilter(shopGoods.getSpfbt()));
        // Only getIsActivity() == 1 shows the struck-through original price and the promotion
        // icon; any other value hides both.
        if (shopGoods.getIsActivity() == 1) {
            holder.mTvGoodsOriginalPrice.setVisibility(View.VISIBLE);
            SpannableString sp = new SpannableString(PriceUtil.formatPrice(shopGoods.getOriginal_lsj()));
            sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTvGoodsOriginalPrice.setText(sp);
            holder.mIvPromotionGoods.setVisibility(View.VISIBLE);
        } else {
            holder.mTvGoodsOriginalPrice.setVisibility(View.GONE);
            holder.mIvPromotionGoods.setVisibility(View.GONE);
        }

        if(shopGoods.getSftj() == 1){
            holder.mIvRecommendedGoods.setVisibility(View.VISIBLE);
        } else {
            holder.mIvRecommendedGoods.setVisibility(View.GONE);
        }
        holder.mTvGoodsSaleAmount.setText(mContext.getString(R.string.fmt_shop_goods_sales_amount,(int)(shopGoods.getSpxl())));
        // The sales line is hidden while PublicUtil.isRemoteLocation() is true.
        holder.mTvGoodsSaleAmount.setVisibility(PublicUtil.isRemoteLocation()?View.GONE : View.VISIBLE);
        holder.mTvGoodsPrice.setText(PriceUtil.formatPrice(shopGoods.getLsj()));
        // With a selected count of 0, the minus button, count and unit become INVISIBLE rather
        // than GONE, so they keep their space and the add button does not shift; a count of 3
        // shows all three with "3".
        holder.mBtnMinusGoods.setVisibility(shopGoods.getSelectedCount() == 0 ? View.INVISIBLE:View.VISIBLE);
        holder.mTvSelectedGoodsAmount.setVisibility(shopGoods.getSelectedCount() == 0 ? View.INVISIBLE:View.VISIBLE);
        holder.mTvSelectedGoodsAmount.setText(String.valueOf(shopGoods.getSelectedCount()));
        holder.mmTvQtyUnit.setVisibility(shopGoods.getSelectedCount() == 0 ? View.INVISIBLE:View.VISIBLE);
        holder.mmTvQtyUnit.setText(shopGoods.getJldw());
        // Each branch sets all three state views because the holder may carry another goods'
        // state. ITEM_NORMAL shows the amount panel, ITEM_NOT_BEGIN puts getStatemsg() in the
        // not-begin label, and any other state puts it in the sell-out label; both of those hide
        // the panel.
        switch (shopGoods.getGoodstate()) {
            case GoodsStatus.ITEM_NORMAL:
                //在售商品
                holder.mTvActivityNotBegin.setVisibility(View.GONE);
                holder.mTvGoodsSellOut.setVisibility(View.GONE);
                holder.mmVgAmountPannel.setVisibility(View.VISIBLE);
                break;
            case GoodsStatus.ITEM_NOT_BEGIN:
                //整个活动尚未开始
                holder.mmVgAmountPannel.setVisibility(View.GONE);
                holder.mTvGoodsSellOut.setVisibility(View.GONE);
                holder.mTvActivityNotBegin.setText(shopGoods.getStatemsg());
                holder.mTvActivityNotBegin.setVisibility(View.VISIBLE);
                break;
            default:
                holder.mTvActivityNotBegin.setVisibility(View.GONE);
                holder.mmVgAmountPannel.setVisibility(View.GONE);
                holder.mTvGoodsSellOut.setText(shopGoods.getStatemsg());
                holder.mTvGoodsSellOut.setVisibility(View.VISIBLE);
                break;
        }

        // The event is logged on every tap even with no listener set; the listener receives the
        // goods and the tapped button view.
        holder.mBtnAddGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(mContext, R.string.dyd_event_shop_add_2_cart_from_cart);
                if (mOnItemAmountNewChangedListener != null) {
                    mOnItemAmountNewChangedListener.onAddAmountChanged(shopGoods,v);
                }
            }
        });

        // Only the goods is passed on here; the button takes taps only while the count is above 0,
        // because at 0 it was made INVISIBLE above.
        holder.mBtnMinusGoods.setOnClickListener(new View.OnClickListener() {//此种情况减少一个
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(mContext, R.string.dyd_event_shop_remove_from_cart_by_cart);
                if (mOnItemAmountNewChangedListener != null) {
                    mOnItemAmountNewChangedListener.onSubAmountChanged(shopGoods);
                }
            }
        });

        // A tap anywhere on the row logs the detail event and hands the goods to the click
        // listener.
        holder.mLltGoodList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(mContext, R.string.dyd_event_display_goods_detail);
                if (mOnListGoodsClickListener != null) {
                    mOnListGoodsClickListener.onClick(shopGoods);
                }
            }
        });

    }


    private void bindGoodsViewHolder(GoodsViewHolder holder, int position) {
        GoodsListItemGoods item = (GoodsListItemGoods)mData.get(position);
        // A null entry or null goods skips binding, so the holder keeps the previous row's
        // content.
        if (item == null) return;
        final ShopGoods shopGoods = item.goods;
        if (shopGoods != null) {
            setGoodsInfo(holder, item, shopGoods);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return the same constants that onCreateViewHolder switches on; the type belongs to
        // the data entry.
        return mData.get(position).getItemType();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;

        public ProgressViewHolder(View view) {
            super(view);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvCatalogName;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            mTvCatalogName = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_list_catalog_name);
        }
    }

    /**
     * Looks up every goods-row view once at creation, so setGoodsInfo only assigns values.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvGoodsImg;
        public TextView mTvGoodsName;
        public TextView mTvGoodsUnit;
        public TextView mTvGoodsSubName;
        public TextView mTvGoodsSaleAmount;
        public ImageView mIvPromotionGoods;
        public ImageView mIvRecommendedGoods;
        public TextView mTvGoodsPrice;
        public TextView mTvGoodsOriginalPrice;
        public ImageButton mBtnMinusGoods;
        public ImageButton mBtnAddGoods;
        public TextView mTvSelectedGoodsAmount;
        public TextView mTvGoodsSellOut;
        public TextView mTvActivityNotBegin;
        public LinearLayout mmVgAmountPannel;//数量变化操作区域
        public View mmVAnimationAnchor;//动画的锚点
        public LinearLayout mLltGoodList;
        public TextView mmTvQtyUnit;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            mLltGoodList = (LinearLayout)itemView.findViewById(R.id.llt_goods_list);
            mIvGoodsImg = (ImageView) itemView.findViewById(R.id.iv_item_shop_goods_pic);
            mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_list_item_goods_name);
            mTvGoodsUnit = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_unit);
            mTvGoodsSubName = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_list_item_goods_sub_name);
            mIvPromotionGoods = (ImageView) itemView.findViewById(R.id.iv_promotion_goods);
            mIvRecommendedGoods = (ImageView) itemView.findViewById(R.id.iv_recommended_goods);
            mTvGoodsSaleAmount = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_sales_amount);
            mTvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_price);
            mTvGoodsOriginalPrice = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_origin_price) ;
            mBtnMinusGoods = (ImageButton) itemView.findViewById(R.id.ib_item_shop_goods_sub);
            mBtnAddGoods = (ImageButton) itemView.findViewById(R.id.ib_item_shop_goods_add);
            mTvSelectedGoodsAmount = (TextView) itemView.findViewById(R.id.tv_item_shop_goods_list_item_goods_selected_amount);
            mTvGoodsSellOut = (TextView) itemView.findViewById(R.id.tv_goods_item_sell_out);
            mTvActivityNotBegin = (TextView) itemView.findViewById(R.id.tv_goods_not_begin);
            mmVgAmountPannel = (LinearLayout) itemView.findViewById(R.id.llyt_goods_item_amount_action);
            mmVAnimationAnchor = itemView.findViewById(R.id.v_shop_goods_list_anchor);
            mmTvQtyUnit = (TextView)itemView.findViewById(R.id.tv_item_shop_goods_list_goods_qty_unit);
        }
    }

    public static class SellOutMsgViewHolder extends RecyclerView.ViewHolder{
        public TextView mTvMsg;
        public SellOutMsgViewHolder(View itemView) {
            super(itemView);
            // The sell-out layout's root is itself the TextView, so the cast requires a TextView
            // root.
            mTvMsg = (TextView)itemView;
        }
    }
    /**
     * Holds no view references because nothing in the empty-category row is bound.
     */
    public static class HasNoGoodsViewHolder extends RecyclerView.ViewHolder {
        public HasNoGoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Walks backward from position to the nearest catalog header and returns its position, or -1
     * if none comes before it. With [catalog, goods, goods, catalog, goods], position 2 scans 2,
     * 1, 0 and returns 0, position 4 returns 3, and a header returns its own position.
     */
    @Override
    public int getGroupPosition(int position) {

        int tempPosition = position;
        while (tempPosition >= 0) {
            if (getItemViewType(tempPosition) == GoodsListItem.ITEM_TYPE_CATALOG)
                return tempPosition;
            tempPosition--;
        }

        return -1;
    }


    /**
     * Until this is set, add and subtract taps only log statistics; passing null stops forwarding
     * again.
     */
    public void setOnItemAmountChangedListener(OnListGoodsAmountChangeListener onItemAmountNewChangedListener) {
        mOnItemAmountNewChangedListener = onItemAmountNewChangedListener;
    }

    /**
     * Until this is set, row taps only log the detail event.
     */
    public void setOnListGoodsClickListener(OnListGoodsClickListener onListGoodsClickListener) {
        this.mOnListGoodsClickListener = onListGoodsClickListener;
    }

}
