/*
 * Works out the row list once in the constructor from which parts of HomeDataVO are present.
 * Banner and function rows appear only when their lists are non-empty, one main or no-shop row
 * always appears, a cooperation row appears when there are shops, and one row follows per ad. Each
 * row type maps to one view, built and filled in onCreateViewHolder. onBindViewHolder only has to
 * pick the ad for an ad row, by its offset from the first ad row. showBanners sets up the banner
 * pager inside the inflated w_home_banner view.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.HomeItemBanner;
import com.ralsatix.dyd.applicationclass.entity.HomeAdVO;
import com.ralsatix.dyd.applicationclass.entity.HomeDataVO;
import com.ralsatix.dyd.manager.IntentManager;
import com.ralsatix.dyd.views.CustomHomeAdView;
import com.ralsatix.dyd.views.CustomHomeCooperationView;
import com.ralsatix.dyd.views.CustomHomeFuntionView;
import com.ralsatix.dyd.views.CustomHomeMainView;
import com.ralsatix.dyd.views.viewflow.CircleFlowIndicator;
import com.ralsatix.dyd.views.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表：轮播图、功能按钮、主店铺（活动、热销、分类）或无店铺提示、合作商家、广告，
 * 每一部分交给 views 包里对应的 View 显示。数据在构造时定下，刷新时首页换一个新的适配器。
 * 行类型沿用 HomeItem 的编号。
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.SectionHolder> {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_FUNCTION = 1;
    private static final int TYPE_MAIN = 2;
    private static final int TYPE_COOPERATION = 3;
    private static final int TYPE_AD = 4;
    /**
     * Has no case of its own in onCreateViewHolder; the default branch inflates the no-shop layout
     * for it.
     */
    private static final int TYPE_NO_SHOP = 99;

    private final Context mContext;
    private final HomeDataVO mData;
    /* 各行的类型，每条广告占一行并排在最后 */
    private final List<Integer> mRowTypes = new ArrayList<Integer>();
    /**
     * A copy of the ad list, so later changes to the VO's list cannot shift the ad rows away from
     * their indexes.
     */
    private final List<HomeAdVO> mAdList = new ArrayList<HomeAdVO>();

    public HomeListAdapter(Context context, HomeDataVO data) {
        mContext = context;
        mData = data;
        if (!isEmpty(data.getHomeBanners())) {
            mRowTypes.add(TYPE_BANNER);
        }
        if (!isEmpty(data.getFunctions())) {
            mRowTypes.add(TYPE_FUNCTION);
        }
        // One of these two rows is always added, so the list is never empty: with no banners,
        // functions, shops or ads, the count is 1.
        mRowTypes.add(data.getMainDataVO() != null ? TYPE_MAIN : TYPE_NO_SHOP);
        if (!isEmpty(data.getShopList())) {
            mRowTypes.add(TYPE_COOPERATION);
        }
        // Example: banners, main data, two shops and two ads, but no functions, give row types [0,
        // 2, 3, 4, 4].
        if (data.getAdList() != null) {
            mAdList.addAll(data.getAdList());
            for (int i = 0; i < mAdList.size(); i++) {
                mRowTypes.add(TYPE_AD);
            }
        }
    }

    /**
     * Null and empty lists are treated alike, so a missing section never adds a row.
     */
    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mRowTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRowTypes.get(position);
    }

    /**
     * 除广告外每种行只有一行，数据又不会变，所以在建 View 时就填好数据。
     */
    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_BANNER:
                view = LayoutInflater.from(mContext).inflate(R.layout.w_home_banner, parent, false);
                showBanners(mContext, view, mData.getHomeBanners());
                break;
            case TYPE_FUNCTION:
                CustomHomeFuntionView functionView = new CustomHomeFuntionView(mContext);
                functionView.setDatas(mData.getFunctions());
                view = functionView;
                break;
            case TYPE_MAIN:
                CustomHomeMainView mainView = new CustomHomeMainView(mContext);
                mainView.setMainViewData(mData.getMainDataVO());
                view = mainView;
                break;
            case TYPE_COOPERATION:
                CustomHomeCooperationView cooperationView = new CustomHomeCooperationView(mContext);
                cooperationView.setCooperationShopData(mData.getShopList());
                view = cooperationView;
                break;
            case TYPE_AD:
                view = new CustomHomeAdView(mContext);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.w_home_no_shop, parent, false);
                break;
        }
        // Any view whose params are missing or of another type gets match-parent width and
        // wrap-content height, so the code-built section views span the list.
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AD) {
            // Ad rows are always the last mAdList.size() rows. With 5 rows and 2 ads, the first ad
            // is at position 3, and position 4 shows mAdList.get(1).
            int firstAdPosition = mRowTypes.size() - mAdList.size();
            ((CustomHomeAdView) holder.itemView).setHomeAdData(mAdList.get(position - firstAdPosition));
        }
    }

    /**
     * 轮播图（w_home_banner）：自动翻页，点击交给 IntentManager 打开对应地址
     */
    static void showBanners(final Context context, View bannerRoot, List<HomeItemBanner.HomeBanner> banners) {
        ViewFlow viewFlow = (ViewFlow) bannerRoot.findViewById(R.id.vf_home_banner);
        CircleFlowIndicator indicator = (CircleFlowIndicator) bannerRoot.findViewById(R.id.indicator_home_banner);
        HomeBannerAdapter adapter = new HomeBannerAdapter(context, banners);
        adapter.setOnBannerItemClickListener(new HomeBannerAdapter.OnBannerItemClickListener() {
            @Override
            public void bannerClick(HomeItemBanner.HomeBanner bannerData, View v, int position) {
                // The click target comes only from the banner's action URL; the position and the
                // view are not used.
                IntentManager.getInstance().handleUriAction(context, bannerData.getActionUrl());
            }
        });
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(indicator);
        // Only more than one banner turns pages automatically; a single banner has its timer
        // stopped, so it stays put.
        if (banners.size() > 1) {
            viewFlow.startAutoFlowTimer();
        } else {
            viewFlow.stopAutoFlowTimer();
        }
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        SectionHolder(View itemView) {
            super(itemView);
        }
    }
}
