/*
 * Shows a hot-sale section with a main title, a subtitle, an action label and a horizontally
 * scrolling list of goods. setSaleHotData stores the data and shop id, fills the titles and hands
 * the goods list to the adapter. It then sizes the list once the adapter knows its item height.
 * Both click handlers build an in-app deep link from the stored shop id, so they rely on
 * setSaleHotData having run first.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.adapter.HomeSaleHotAdapter;
import com.ralsatix.dyd.applicationclass.entity.BaseGoodsVO;
import com.ralsatix.dyd.applicationclass.entity.HomeMainDataVO;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.horizontallistview.HorizontalListView;

import java.util.List;

/**
 * @Description: 首页热销View
 */
public class CustomHomeSaleHotView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener{

    private static final String TAG = "CustomHomeSaleHotView";

    private Context mContext;
    /**
     * 主标题
     */
    private TextView mTvMainTitle;
    /**
     * 副标题
     */
    private TextView mTvSubTitle;
    /**
     * 操作标题
     */
    private TextView mTvActionTitle;
    /**
     * 横向滚动的listView
     */
    private HorizontalListView mListView;
    /**
     * adapter
     */
    private HomeSaleHotAdapter mAdapter;

    /**
     * Stored so onItemClick can find the goods behind a tapped position; the adapter receives this
     * same goods list.
     */
    private HomeMainDataVO.SaleHotVO mData;

    private String mShopId;

    public CustomHomeSaleHotView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomHomeSaleHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomHomeSaleHotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }


    /**
     * 初始化view
     */
    private void initView() {
        this.setOrientation(VERTICAL);
        this.setBackgroundColor(getResources().getColor(R.color.com_white));
        View.inflate(mContext, R.layout.w_main_sale_hot, this);

        mTvMainTitle = (TextView)findViewById(R.id.tv_sale_hot_main_title);
        mTvSubTitle = (TextView)findViewById(R.id.tv_sale_hot_sub_title);
        mTvActionTitle = (TextView)findViewById(R.id.tv_sale_hot_action_title);
        mListView = (HorizontalListView)findViewById(R.id.hlv_sale_hot_goods);
        mListView.setOnItemClickListener(this);
        mTvActionTitle.setOnClickListener(this);
        // The adapter starts with no goods; setSaleHotData supplies them through update.
        mAdapter = new HomeSaleHotAdapter(mContext, null);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        List<BaseGoodsVO> list = mData.getGoodsList();
        // The adapter was given data.getGoodsList(), so a list position indexes the same goods
        // here.
        BaseGoodsVO goods = list.get(position);
        // The link holds the shop id, the goods id and the goods' activity flag. setPackage keeps
        // the intent inside this app.
        String shopGoodUrl = String.format("dyd://native-app/goodsdetails-returnlist/%s/%s/%s", mShopId, goods.getGoodsId(), goods.getIsActivity());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopGoodUrl));
        intent.setPackage(mContext.getPackageName());
        mContext.startActivity(intent);

        StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_direct_goods_detail);
    }

    /**
     * 设置数据
     * @param data
     */
    public void setSaleHotData(HomeMainDataVO.SaleHotVO data, String shopId){
        if(data == null){
            setVisibility(View.GONE);
            return;
        }

        setVisibility(VISIBLE);
        mData = data;
        mShopId = shopId;
        // Blank titles are set to empty text rather than skipped, so a view given new data never
        // keeps an older title.
        if(!StringUtil.isNullorBlank(data.getMainTitle())){
            mTvMainTitle.setText(data.getMainTitle());
        }else{
            mTvMainTitle.setText("");
        }

        if(!StringUtil.isNullorBlank(data.getSubTitle())){
            mTvSubTitle.setText(data.getSubTitle());
        }else{
            mTvSubTitle.setText("");
        }

        if(!StringUtil.isNullorBlank(data.getActionName())){
            // The action label gets a trailing ">" only when a name is present.
            mTvActionTitle.setText(data.getActionName() +">");
        }else{
            mTvActionTitle.setText("");
        }
        mAdapter.update(data.getGoodsList());

        // Called on every data update, which adds a new layout listener each time.
        initListViewSize();
    }

    private void initListViewSize(){
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The item height is known only after items have been laid out. Until it is
                // positive, the listener stays registered and runs again on the next layout pass.
                if(mAdapter.getItemHeight() > 0){
                    XXLog.d(TAG, "itemView===width==" + mAdapter.getItemWidth());
                    XXLog.d(TAG, "itemView===height==" + mAdapter.getItemHeight());
                    // The list becomes as tall as one item and fills the width.
                    LinearLayout.LayoutParams params =new LayoutParams(LayoutParams.MATCH_PARENT, mAdapter.getItemHeight());
                    mListView.setLayoutParams(params);
                    // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older
                    // versions use the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_sale_hot_action_title:
                // No category is passed, so String.format puts the text null in the category
                // segment of the link.
                String url = String.format("dyd://native-app/goodslist/%s/%s", mShopId, null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage(mContext.getPackageName());
                mContext.startActivity(intent);
                StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_shops_name);
                break;

            default:
                break;
        }
    }
}
