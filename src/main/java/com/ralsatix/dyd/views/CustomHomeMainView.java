/*
 * Hosts the home page's activity, hot-sale and category-hot sections from one inflated layout and
 * feeds each section its part of a HomeMainDataVO. setMainViewData passes the data to three
 * setters in turn. Each setter hides its section when the data is incomplete or too short.
 * Otherwise it shows the section and hands over the data together with the shop id.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.applicationclass.entity.HomeMainDataVO;

import java.util.List;

/**
 * @Description: 首页
 */
public class CustomHomeMainView extends LinearLayout{

    private Context mContext;
    /**
     * 今日特惠标志
     */
    private ImageView mIvActivitiesFlame;
    /**
     * 活动
     */
    private CustomHomeActivitiesView mActivitiesView;
    /**
     * 热销
     */
    private CustomHomeSaleHotView mSaleHotView;
    /**
     * 分类热销
     */
    private CustomHomeCategoryHotView mCategoryHotView;
    /**
     * 数据显示的最小的个数
     */
    private static final int MIN_COUNT = 3;

    public CustomHomeMainView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomHomeMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomHomeMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        View.inflate(mContext, R.layout.w_home_main_child, this);

        this.setOrientation(VERTICAL);
        mActivitiesView = (CustomHomeActivitiesView)findViewById(R.id.cus_home_activities);
        mIvActivitiesFlame = (ImageView)findViewById(R.id.cus_home_activities_flame);
        mSaleHotView = (CustomHomeSaleHotView)findViewById(R.id.cus_home_sale_hot);
        mCategoryHotView = (CustomHomeCategoryHotView)findViewById(R.id.cus_home_category_hot);
    }

    /**
     * 设置数据
     * @param mainData
     */
    public void setMainViewData(HomeMainDataVO mainData){
        // 活动数据
        setActivitiesData(mainData);
        // 热销数据
        setSaleHotData(mainData.getSaleHotItem(), mainData.getShopId());
        // 分类热销数据
        setCategoryHotData(mainData.getCategoryList(), mainData.getShopId());
    }

    /**
     * 设置活动数据
     * @param mainData
     */
    private void setActivitiesData(HomeMainDataVO mainData){

        // The activity banner and its flame marker need both activity items, the goods of each,
        // and a non-blank shop id. If any of these is missing, both views are hidden.
        if(mainData.getLeftActItem() == null ||
                mainData.getRightActItem() == null ||
                mainData.getLeftActItem().getGoods() == null ||
                mainData.getRightActItem().getGoods() == null ||
                StringUtil.isNullorBlank(mainData.getShopId())){
            mIvActivitiesFlame.setVisibility(GONE);
            mActivitiesView.setVisibility(GONE);
            return;
        }
        mIvActivitiesFlame.setVisibility(VISIBLE);
        mActivitiesView.setVisibility(VISIBLE);
        mActivitiesView.setLeftItemDatas(mainData.getLeftActItem(), mainData.getShopId());
        mActivitiesView.setRightItemDatas(mainData.getRightActItem(), mainData.getShopId());
    }

    /**
     * 设置热销
     * @param data
     * @param shopId
     */
    private void setSaleHotData(HomeMainDataVO.SaleHotVO data, String shopId){
        // Fewer than three goods hides the section: 2 goods give GONE, while 3 goods show it.
        if(data == null || data.getGoodsList().size() < MIN_COUNT){
            mSaleHotView.setVisibility(GONE);
            return;
        }
        mSaleHotView.setVisibility(VISIBLE);
        mSaleHotView.setSaleHotData(data, shopId);
    }

    /**
     * 设置分类热销
     * @param data
     * @param shopId
     */
    private void setCategoryHotData(List<HomeMainDataVO.CategoryHotVO> data, String shopId){
        // Requiring at least three categories means CustomHomeCategoryHotView builds at least one
        // full row of three tiles.
        if(data == null || data.size() < MIN_COUNT){
            mCategoryHotView.setVisibility(GONE);
            return;
        }
        mCategoryHotView.setVisibility(VISIBLE);
        mCategoryHotView.setCategoryHotData(data, shopId);
    }
}
