/*
 * Shows two promotional goods panels side by side on the home screen. The left panel holds a
 * title, a name, an image and prices inside a circle. The right panel holds an image, a sale count
 * and prices. Construction inflates the layout and splits the screen width two to three between
 * the panels. It also registers one-shot layout listeners that size the left circle and then
 * stretch the right panel to the left panel's measured height. The two setters fill each panel and
 * store the goods and shop id that onClick reads later, so a tap does nothing until the matching
 * setter has run.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.logger.XXLog;
import com.dianyadian.lib.base.utils.StringUtil;
import com.dianyadian.lib.base.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralsatix.dyd.applicationclass.entity.BaseGoodsVO;
import com.ralsatix.dyd.applicationclass.entity.HomeMainDataVO;
import com.ralsatix.dyd.manager.IntentManager;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;

public class CustomHomeActivitiesView extends LinearLayout implements View.OnClickListener {
    public final String TAG = "CustHmeActsView";
    /**
     * Panel widths in pixels, fixed at construction: the left panel takes two fifths and the right
     * panel three fifths of the screen width left after three margins.
     */
    private int mLeftWidth, mRightWidth;
    private RelativeLayout mRlLeftRoot;
    private RelativeLayout mRlRightRoot;
    private TextView mTvLeftTitle, mTvLeftGoodsName, mTvLeftSalePrice, mTvLeftSalePriceUnit, mTvRightSaleCount;
    private TextView mTvLeftOriPrice, mTvRightSalePrice, mTvRightOriPrice;
    private LinearLayout mLlCircleRoot;
    private Context mContext;
    private ImageView mIvLeftGoodsImg, mIvRightGoodsImg;
    private DisplayImageOptions mOption;
    private HomeMainDataVO.HomeActivitiesRightVO mRightData;
    private ViewGroup mVgLeftSalePriceLine1;
    private BaseGoodsVO mLeftGoodsVO, mRightGoodsVO;
    /**
     * Shop id shared by both panels. Each setter overwrites it, so the last setter called decides
     * it, and the left click needs it non-blank.
     */
    private String mShopId;

    public CustomHomeActivitiesView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initOption();
    }

    public CustomHomeActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CustomHomeActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * Every placeholder case uses one empty drawable: while loading, for a blank URI and on
     * failure. The view is reset before each load, and images are cached in memory and on disk.
     */
    private void initOption() {
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.anchor_main_pos_empty)
                .showImageForEmptyUri(R.drawable.anchor_main_pos_empty)
                .showImageOnFail(R.drawable.anchor_main_pos_empty)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private void initView() {
        int padding = (int) mContext.getResources().getDimension(R.dimen.com_home_margin_8);
        // Three margins are removed: one at each outer edge and one between the panels. With a
        // 1080 px screen and a 24 px margin, allWidth is 1008, giving a left width of 403 and a
        // right width of 604 after integer division.
        final int allWidth = DisplayUtil.getScreenSize().x - padding * 3;
        this.mLeftWidth = allWidth * 2 / 5;
        this.mRightWidth = allWidth * 3 / 5;
        // The layout is inflated straight into this view, so each findViewById in the init methods
        // below can only run after this line.
        inflate(mContext, R.layout.w_main_activities_child, this);
        setBackgroundColor(mContext.getResources().getColor(R.color.com_gray_bg));
        initLeftItemView();
        initRightItemView();
        // Sizing and click setup both use the panel roots, so they must follow the two init calls
        // that look those roots up.
        setLeftAndRightItemSize();
        initListener();
    }

    private void initLeftItemView() {
        mRlLeftRoot = (RelativeLayout) findViewById(R.id.layout_activities_left_root);
        mTvLeftTitle = (TextView) findViewById(R.id.tv_activities_left_title);
        mTvLeftGoodsName = (TextView) findViewById(R.id.tv_activities_left_goods_name);
        mIvLeftGoodsImg = (ImageView) findViewById(R.id.iv_activities_left_goods_img);
        mTvLeftSalePrice = (TextView) findViewById(R.id.tv_activities_left_sale_price);
        mTvLeftSalePriceUnit = (TextView) findViewById(R.id.tv_activities_left_sale_price_unit);
        mTvLeftOriPrice = (TextView) findViewById(R.id.tv_activities_left_original_price);
        mVgLeftSalePriceLine1 = (ViewGroup) findViewById(R.id.rlyt_left_sale_price_line_1);

        //添加删除线
        TextPaint leftOriPricePaint = mTvLeftOriPrice.getPaint();
        leftOriPricePaint.setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing is included again here to sit
        // beside the strike-through.
        leftOriPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        //调整放外层的高宽
        mLlCircleRoot = (LinearLayout) findViewById(R.id.rl_activities_left_circle_root);
        // The circle is sized once at construction, and again every time left data is set, because
        // new text changes the sizes it depends on.
        adjustLeftItemView();
    }

    private void adjustLeftItemView() {
        // The listener runs on every layout pass until both sizes come out positive, then removes
        // itself. Each call to this method adds its own listener.
        mLlCircleRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //先获取各个显示内容的高度
                int padding = mLlCircleRoot.getPaddingTop();
                mTvLeftSalePrice.getPaint().getFontMetrics();
                int h1 = mVgLeftSalePriceLine1.getMeasuredHeight();
                mTvLeftOriPrice.getPaint().getFontMetrics();
                int w1 = mVgLeftSalePriceLine1.getMeasuredWidth();
                int h2 = mTvLeftOriPrice.getMeasuredHeight();
                int w2 = mTvLeftOriPrice.getMeasuredWidth();
                //设置外层布局
                LayoutParams layoutParams = (LayoutParams) mTvLeftOriPrice.getLayoutParams();
                // The width is the wider of the two price rows plus padding on both sides, and the
                // height is the two rows stacked. With w1=120, w2=90, padding 10, h1=60 and h2=30,
                // this gives w=140 and h=90, so the diameter is 140.
                int w = Math.max(w1, w2) + padding * 2;
                int h = h1 + h2;
                if (w > 0 && h > 0) {
                    int diameter = Math.max(w, h);
                    diameter -= Utils.dip2px(mContext, 0f);
                    XXLog.d(TAG, String.format("adjustLeftItemView: w:%s h:%s diameter: %s", w, h, diameter));
                    // Equal width and height make the container square, which the circle needs.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameter, diameter);
                    mLlCircleRoot.setLayoutParams(params);
                    // Before Jelly Bean only the older removeGlobalOnLayoutListener exists; from
                    // Jelly Bean on, removeOnGlobalLayoutListener is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mLlCircleRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mLlCircleRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void initRightItemView() {
        mRlRightRoot = (RelativeLayout) findViewById(R.id.layout_activities_right_root);
        mIvRightGoodsImg = (ImageView) findViewById(R.id.iv_activities_right_goods_img);
        mTvRightSaleCount = (TextView) findViewById(R.id.tv_activities_right_sale_count);
        mTvRightSalePrice = (TextView) findViewById(R.id.tv_activities_right_sale_price);
        mTvRightOriPrice = (TextView) findViewById(R.id.tv_activities_right_ori_price);

        //添加删除线
        TextPaint rightOriPricePaint = mTvRightOriPrice.getPaint();
        rightOriPricePaint.setAntiAlias(true);
        rightOriPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The left panel gets a fixed width and wraps its height. The right panel then copies that
     * height once layout has measured it, so both panels line up.
     */
    private void setLeftAndRightItemSize() {
        //设置左边item的宽高
        LayoutParams layoutParams = new LayoutParams(mLeftWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRlLeftRoot.setLayoutParams(layoutParams);
        //根据左侧item的高度，拉伸设置右侧item的高度
        mRlLeftRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the first layout the measured height is 0, so the listener keeps waiting
                // rather than giving the right panel a zero height.
                if (mRlLeftRoot.getMeasuredHeight() > 0) {
                    LayoutParams params = new LayoutParams(mRightWidth, mRlLeftRoot.getMeasuredHeight());
                    mRlRightRoot.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mRlLeftRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mRlLeftRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void initListener() {
        mRlLeftRoot.setOnClickListener(this);
        mRlRightRoot.setOnClickListener(this);
    }

    /**
     * A null argument leaves the panel and the stored state unchanged. Its goods must not be null,
     * because they are used without a check.
     */
    public void setLeftItemDatas(HomeMainDataVO.HomeLeftActivitiesVO itemDatas, String shopId) {
        if (itemDatas != null) {
            mLeftGoodsVO = itemDatas.getGoods();
            mShopId = shopId;
            if (!StringUtil.isNullorBlank(itemDatas.getMainTitle())) {
                mTvLeftTitle.setText(itemDatas.getMainTitle());
            } else {
                mTvLeftTitle.setText("");
            }

            BaseGoodsVO goodsVO = itemDatas.getGoods();
            if (!StringUtil.isNullorBlank(goodsVO.getGoodsName())) {
                mTvLeftGoodsName.setText(goodsVO.getGoodsName());
            } else {
                mTvLeftGoodsName.setText("");
            }
            if (!StringUtil.isNullorBlank(goodsVO.getOnSalePrice() + "")) {
                // The price is split into a number and a unit: the first part goes to the large
                // price view and the second to the unit view beside it.
                Pair<String, String> priceUnit = PriceUtil.adjustPriceUnit(goodsVO.getOnSalePrice());
                mTvLeftSalePrice.setText(priceUnit.first);
                mTvLeftSalePriceUnit.setText(priceUnit.second);
            } else {
                mTvLeftSalePrice.setText("");
            }
            // The struck-through original price shows only for goods in an activity; otherwise it
            // is cleared.
            if (!StringUtil.isNullorBlank(goodsVO.getOriginalPrice() + "") && goodsVO.isActivity()) {
                String priceStr = PriceUtil.format(goodsVO.getOriginalPrice());
                mTvLeftOriPrice.setText(priceStr);
            } else {
                mTvLeftOriPrice.setText("");
            }

            //调整高度
            adjustLeftItemView();

            //图片
            if (!StringUtil.isNullorBlank(goodsVO.getGoodsImg())) {
                // The placeholder shows while the image loads and when loading fails. On
                // completion or cancel the loader's own display is left as it is.
                ImageLoader.getInstance().displayImage(goodsVO.getGoodsImg(), mIvLeftGoodsImg, mOption, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        mIvLeftGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        mIvLeftGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                mIvLeftGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);
            }
        }
    }

    /**
     * The whole right-side data object is kept, not just its goods, because a tap on the right
     * panel reads its action URI.
     */
    public void setRightItemDatas(HomeMainDataVO.HomeActivitiesRightVO itemDatas, String shopId) {
        if (itemDatas != null) {
            mRightData = itemDatas;
            mRightGoodsVO = itemDatas.getGoods();
            mShopId = shopId;
            if (!StringUtil.isNullorBlank(itemDatas.getSaleCount() + "")) {
                mTvRightSaleCount.setText(itemDatas.getSaleCount() + "");
            } else {
                mTvRightSaleCount.setText("");
            }

            BaseGoodsVO goodsVO = itemDatas.getGoods();
            if (!StringUtil.isNullorBlank(goodsVO.getGoodsImg())) {
                ImageLoader.getInstance().displayImage(goodsVO.getGoodsImg(), mIvRightGoodsImg, mOption, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        mIvRightGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        mIvRightGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                mIvRightGoodsImg.setImageResource(R.drawable.anchor_main_pos_empty);
            }
            if (!StringUtil.isNullorBlank(goodsVO.getOnSalePrice() + "")) {
                String salePriceStr = PriceUtil.format(goodsVO.getOnSalePrice());
                mTvRightSalePrice.setText("" + "¥" + salePriceStr);
                // The span covers only index 0, the currency sign, drawing it at the font_size_9
                // dimension in pixels. The digits keep the view's own text size, and the space
                // separates the sign from them.
                SpannableStringBuilder style = new SpannableStringBuilder("¥ " + salePriceStr);
                int dimension = (int) mContext.getResources().getDimension(R.dimen.font_size_9);
                style.setSpan(new AbsoluteSizeSpan(dimension), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvRightSalePrice.setText(style);
            } else {
                mTvRightSalePrice.setText("");
            }
            // As on the left, the original price is shown only for activity goods.
            if (!StringUtil.isNullorBlank(goodsVO.getOriginalPrice() + "") && goodsVO.isActivity()) {
                String oriPriceStr = PriceUtil.format(goodsVO.getOriginalPrice());
                mTvRightOriPrice.setText("" + "¥" + oriPriceStr);
            } else {
                mTvRightOriPrice.setText("");
            }
        }
    }

    /**
     * The click is dispatched by the id of the panel root that was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_activities_left_root:
                if (mLeftGoodsVO != null && !StringUtil.isNullorBlank(mLeftGoodsVO.getGoodsId())
                        && !StringUtil.isNullorBlank(mShopId)
                        && !StringUtil.isNullorBlank(mLeftGoodsVO.getIsActivity() + "")) {
                    // The deep link carries three path segments in this order: shop id, goods id,
                    // and the string form of the activity flag. For example, shop "s1" and goods
                    // "g9" give ".../goodsdetails-returnlist/s1/g9/" followed by the flag.
                    String uri = String.format("dyd://native-app/goodsdetails-returnlist/%s/%s/%s", mShopId, mLeftGoodsVO.getGoodsId(), mLeftGoodsVO.getIsActivity());
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Setting the package makes the link resolve only to activities inside this
                    // app.
                    i.setPackage(mContext.getPackageName());
                    mContext.startActivity(i);
                    // The event is recorded only after the detail screen has been started, so taps
                    // that fail the checks above are not counted.
                    StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_direct_goods_detail);
                }
                break;
            case R.id.layout_activities_right_root:
                // The right panel has no fixed target. Its destination comes entirely from the
                // action URI in the data, and before any data a tap does nothing.
                if (mRightData != null) {
                    IntentManager.getInstance().handleUriAction(mContext, mRightData.getActionUri());
                }
                break;
        }
    }
}
