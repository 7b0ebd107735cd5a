/*
 * Shows a titled block of partner shops laid out two per row, and opens a shop's goods list when
 * its item is tapped. setCooperationShopData stores the list first and then inflates one item per
 * shop. The order matters because createItemView sizes each item from getCount, which reads that
 * stored list. Each item's tag is its index, and onClick uses it to look the shop up in the same
 * list.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.entity.CooperationShopVO;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.List;

/**
 * @Description: 签约商铺
 */
public class CustomHomeCooperationView extends LinearLayout implements View.OnClickListener{

    private final static String TAG = CustomHomeCooperationView.class.getSimpleName();

    private Context mContext;
    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * ViewGroup容器
     */
    private MyViewGroup mViewGroup;
    /**
     * 数据
     */
    private List<CooperationShopVO> mDataList;
    /**
     * 单个的
     */
    private int mOneItemWidth;
    /**
     * 两个一行的
     */
    private int mTwoItemWidth;

    public CustomHomeCooperationView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomHomeCooperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomHomeCooperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        View.inflate(mContext, R.layout.w_home_cooperation_shop_child, this);
        this.setOrientation(VERTICAL);
        mTvTitle = (TextView)findViewById(R.id.tv_cooperation_shop_title);
        mViewGroup = (MyViewGroup)findViewById(R.id.gv_cooperation_shop);

        initItemSize();
    }

    /**
     * 初始化item的大小
     */
    private void initItemSize(){
        int screenWidth = DisplayUtil.getScreenSize().x;
        int dp8px = (int) mContext.getResources().getDimension(R.dimen.com_home_margin_8);
        // A full-row item leaves one margin at each side. A half-width item splits what is left
        // after three margins across the row. For example, 1080 px with 24 px margins gives 1032
        // and 504.
        mOneItemWidth = screenWidth - dp8px * 2;
        mTwoItemWidth = (screenWidth - dp8px * 3) / 2;
        XXLog.d(TAG, "mOneItemWidth--" + mOneItemWidth + "--mTwoItemWidth--" + mTwoItemWidth);
    }

    /**
     * 设置数据
     * @param data
     */
    public void setCooperationShopData(List<CooperationShopVO> data){
        // Must be assigned before the loop, because createItemView depends on getCount reading
        // this list.
        mDataList = data;
        // New data replaces the items of earlier data.
        mViewGroup.removeAllViews();
        for(int i = 0; i < data.size(); i++){
            CustomCooperationItemView itemView = createItemView(i);
            itemView.setItemData(data.get(i));
            mViewGroup.addView(itemView);
        }
    }

    /**
     * 创建item
     * @param i 位置
     * @return item
     */
    private CustomCooperationItemView createItemView(int i){
        CustomCooperationItemView itemLayout = (CustomCooperationItemView)View.inflate(mContext, R.layout.w_main_cooperation_item, null);
        int itemWidth;
        // 偶数的
        if(getCount() % 2 == 0){
            itemWidth = mTwoItemWidth;
        }else{
            //  最后一个是奇数
            if(i == getCount() -1){
                itemWidth = mOneItemWidth;
            }else{
                itemWidth = mTwoItemWidth;
            }
        }
        itemLayout.setWidth(itemWidth);
        itemLayout.setTag(Integer.valueOf(i));
        itemLayout.setOnClickListener(this);
        return itemLayout;
    }

    /**
     * 数据的数量
     * @return
     */
    private int getCount(){
        // Returns 0 for a null or empty list, so createItemView needs no null check.
        return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
    }

    @Override
    public void setVisibility(int visibility) {
        mTvTitle.setVisibility(visibility);
        mViewGroup.setVisibility(visibility);
    }

    /**
     * item点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();
        CooperationShopVO cooperationShopVO = mDataList.get(position);
        if(cooperationShopVO != null){
            // No category is given. String.format renders the null argument as the text null in
            // the second path segment.
            String url = String.format("dyd://native-app/goodslist/%s/%s", cooperationShopVO.getShopId(), null);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);

            StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_shops_name);

        }

    }
}
