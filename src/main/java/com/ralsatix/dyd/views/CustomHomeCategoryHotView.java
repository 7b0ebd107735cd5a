/*
 * Builds a grid of category tiles for the home page, three per row, and opens the goods list of a
 * category when its tile is tapped. Construction sets full width, a gray background, a tile width
 * taken from the screen width, and one image option set that every tile shares. setCategoryHotData
 * stores the list and shop id and rebuilds tiles whose tags are their list positions. onClick
 * reads a tag back to pick the category, so the stored list must be the one the tiles were built
 * from.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsatix.dyd.applicationclass.entity.HomeMainDataVO;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.List;

/**
 * @Description: 首页分类热销自定义View
 */
public class CustomHomeCategoryHotView extends MyViewGroup implements View.OnClickListener {
    private final static String TAG = "CustomHomeCategoryHotViewV2";

    private Context mContext;
    /**
     * item的宽度
     */
    private int mItemWidth;
    /**
     * 数据
     */
    private List<HomeMainDataVO.CategoryHotVO> mDataList;
    /**
     * 配置
     */
    private DisplayImageOptions mOption;
    /**
     * 商铺id
     */
    private String mShopId;

    public CustomHomeCategoryHotView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomHomeCategoryHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomHomeCategoryHotView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        this.setBackgroundColor(mContext.getResources().getColor(R.color.com_gray_bg));
        initItemSize();
        initOption();
    }

    /**
     * 初始化item的大小
     */
    private void initItemSize(){
        int screenWidth = DisplayUtil.getScreenSize().x;
        int dp8px = (int) mContext.getResources().getDimension(R.dimen.com_home_margin_8);
        // Three tiles share the screen width after four margins are taken off. For example, a 1080
        // px screen with a 24 px margin gives (1080 - 96) / 3 = 328 px, and integer division drops
        // any remainder.
        mItemWidth = (screenWidth - dp8px * 4) / 3;
        XXLog.d(TAG, "item--width--" + mItemWidth);
    }

    /**
     * 配置
     */
    private void initOption(){
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.add_default)
                .showImageForEmptyUri(R.drawable.add_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * 设置数据
     * @param data
     */
    public void setCategoryHotData(List<HomeMainDataVO.CategoryHotVO> data, String shopId){
        mDataList = data;
        mShopId = shopId;
        // New data replaces the items of earlier data.
        this.removeAllViews();
        // Only whole rows are built. With 7 entries loopCount is 2, so entries 0 to 5 get tiles
        // and entry 6 is not shown. Fewer than 3 entries give no tiles at all.
        int loopCount = data.size() / 3;
        for(int i = 0; i < loopCount * 3; i++){
            CustomCategoryItemView itemView = createItemView(i);
            itemView.setItemData(data.get(i));
            this.addView(itemView);
        }
    }

    /**
     * 创建item
     * @param i 位置
     * @return item
     */
    private CustomCategoryItemView createItemView(int i){
        CustomCategoryItemView itemLayout = (CustomCategoryItemView)View.inflate(mContext, R.layout.w_main_category_item, null);
        itemLayout.setWidth(mItemWidth);
        // The tag is the list index that onClick uses to find the category.
        itemLayout.setTag(Integer.valueOf(i));
        itemLayout.setOnClickListener(this);
        itemLayout.setOption(mOption);
        return itemLayout;
    }

    /**
     * item点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();
        // Taps do nothing until a non-empty list and a non-blank shop id have been set.
        if(mDataList != null && !mDataList.isEmpty() && !StringUtil.isNullorBlank(mShopId)){
            String categoryId = mDataList.get(position).getCategoryId();
            // The deep link carries the shop id and then the category id. setPackage limits the
            // intent to this app's package.
            String url = String.format("dyd://native-app/goodslist/%s/%s", mShopId,categoryId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);

            StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_shops_name);
        }
    }
}
