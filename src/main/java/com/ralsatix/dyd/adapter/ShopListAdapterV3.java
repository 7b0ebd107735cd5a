/*
 * Backs the home page RecyclerView: each HomeItem in the list becomes one cell whose view type is
 * its own item type. onCreateViewHolder builds a view per type, and onBindViewHolder casts the
 * item and the view back to that same type to fill them. Cooperation shop cells get a fixed width
 * computed once in the constructor, while every other cell spans the full width. Tapping a shop
 * cell opens that shop's goods list through an in-app view intent.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.HomeItem;
import com.ralsatix.dyd.applicationclass.HomeItemAd;
import com.ralsatix.dyd.applicationclass.HomeItemBanner;
import com.ralsatix.dyd.applicationclass.HomeItemCooperationPOS;
import com.ralsatix.dyd.applicationclass.HomeItemFunction;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.views.CustomCooperationItemView;
import com.ralsatix.dyd.views.CustomHomeAdView;
import com.ralsatix.dyd.views.CustomHomeFuntionView;

import java.util.ArrayList;

/**
 * V3 首页的网格列表：每个 HomeItem 一格，类型即 HomeItem.getItemType()。
 * 合作店铺（类型 3）两个一行，其余占满一行。
 */
public class ShopListAdapterV3 extends RecyclerView.Adapter<ShopListAdapterV3.ItemHolder> {

    private final ArrayList<HomeItem> mItems;
    private final Context mContext;
    /* 合作店铺格子宽度：两格加左右和中间的间距占满一屏 */
    private final int mPosItemWidth;

    public ShopListAdapterV3(ArrayList<HomeItem> items, Context context) {
        mItems = items;
        mContext = context;
        // For example, a screen width of 1080 px and a margin of 20 px give (1080 - 60) / 2 = 510
        // px per shop cell.
        int space = (int) context.getResources().getDimension(R.dimen.home_item_margin);
        mPosItemWidth = (DisplayUtil.getScreenSize().x - space * 3) / 2;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item type keeps a separate view pool for each type and drives the switch
        // in onCreateViewHolder.
        return mItems.get(position).getItemType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        // Types 0 to 5 each get their own view; any other value, such as 99, gets the no-shop
        // layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.w_home_banner, parent, false);
                break;
            case 1:
                view = new CustomHomeFuntionView(mContext);
                break;
            case 2:
            // Both types share one label layout, whose root is cast to a TextView; type 2 gets the
            // main-shop label and type 5 the cooperation title.
            case 5:
                view = inflater.inflate(R.layout.item_home_v3_label, parent, false);
                ((TextView) view).setText(viewType == 2 ? R.string.home_main_pos_label : R.string.views_cooperation_title);
                break;
            case 3:
                CustomCooperationItemView posView = new CustomCooperationItemView(mContext);
                posView.setWidth(mPosItemWidth);
                view = posView;
                break;
            case 4:
                view = new CustomHomeAdView(mContext);
                break;
            default:
                view = inflater.inflate(R.layout.w_home_no_shop, parent, false);
                break;
        }
        // Views made in code carry LinearLayout params of their own or none: the grid needs its own.
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            // A type 3 view is given its computed width; every other type fills the row's width.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    viewType == 3 ? mPosItemWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        HomeItem item = mItems.get(position);
        // Types 2 and 5 and the default type have nothing to bind, since their content is fixed
        // when the view is created.
        switch (item.getItemType()) {
            case 0:
                // The banner list is handed to HomeListAdapter.showBanners together with this
                // cell's view.
                HomeListAdapter.showBanners(mContext, holder.itemView, ((HomeItemBanner) item).mHomeBanners);
                break;
            case 1:
                ((CustomHomeFuntionView) holder.itemView).setDatas(((HomeItemFunction) item).mmFunctionsData);
                break;
            case 3:
                final HomeItemCooperationPOS.CooperationPos pos = ((HomeItemCooperationPOS) item).getData();
                ((CustomCooperationItemView) holder.itemView).setItemData(pos);
                // The listener is replaced on every bind, so a recycled cell always opens the shop
                // it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开该店铺的商品列表，不指定分类
                        String url = String.format(API.Local.ACT_FMT_GOODS_LIST, pos.getShopId(), null);
                        // Restricting the intent to this app's package means only the app's own
                        // activities can handle the local URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage(mContext.getPackageName());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                ((CustomHomeAdView) holder.itemView).setHomeAdData(((HomeItemAd) item).getData());
                break;
            default:
                break;
        }
    }

    /**
     * Holds no fields of its own; binding always works by casting itemView.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
