/*
 * Shows one shop item's detail screen, opened from a view deep link. onCreate reads the shop id,
 * item id and activity flag from the URI path, and every onResume sends them to the server through
 * searchShopGoodDetail. A successful reply fills the image carousel and the text fields through
 * showItemDetailInfo; a network failure swaps in an error view whose reload button sends the
 * request again. The quantity buttons change mSelectedCount, which activity items cap against the
 * count already in the cached cart. Adding to the cart stores the summed count in the app cart,
 * sets the result and goes back, where onBackPressed may reopen the goods list by deep link.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.ItemDetail;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.func.XXWebViewClient;
import com.ralsatix.dyd.net.response.GetItemDetailResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.GoodsStatus;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.textView.XRTextView;
import com.ralsatix.dyd.views.viewflow.CircleFlowIndicator;
import com.ralsatix.dyd.views.viewflow.ItemDetailViewFlowAdapter;
import com.ralsatix.dyd.views.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ItemDetailActivity.class.getSimpleName();
    /**
     * Gson uses this pattern to parse any date fields in the item detail reply.
     */
    private static final String SERVICE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Starting quantity, and also the floor the minus button will not go below.
     */
    private static final int DEFAULT_SELECTED_COUNT = 1;
    private static final int ITEM_SHARE_FLAG = 2;
    private RequestQueue mQueue;
    private Dialog mProgressDialog;
    /**
     * Reused for every search; each call overwrites the same three keys, and the auth step works
     * on a copy, so this map only ever holds the lookup keys.
     */
    private Map<String, Object> mParam = new HashMap<String, Object>();
    private CircleFlowIndicator mFlowIndicator;
    private ViewFlow mViewFlow;
    private ItemDetailViewFlowAdapter mViewFlowAdapter;
    /**
     * The adapter holds this same list instance, so reloads clear and refill it in place rather
     * than assigning a new list, and then notify the adapter.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    /**
     * Null until the first successful reply; the share popup falls back to empty strings while it
     * is null.
     */
    private ItemDetail mItemDetail;
    /**
     * Quantity picked on this screen. Limit checks always use it plus mSelectedCountInCart, e.g. 2
     * in the cart plus 1 picked counts as 3 against the limits.
     */
    private int mSelectedCount = DEFAULT_SELECTED_COUNT; //addShopping car count
    /**
     * Read once from the cached cart when the deep link is parsed, and not refreshed after that.
     */
    private int mSelectedCountInCart = 0; //selectCount in shopping car
    private TextView mTvItemName;
    private TextView mTvGoodsSubTitle;
    private View mHorizontalLineView;
    private TextView mTvRealPrice;
    private TextView mTvMarketPrice;
    private ImageButton mBtnMinusItemCount;
    private ImageButton mBtnAddItemCount;
    private TextView mTvChooseItemtCount;
    private TextView mBtnAddShoppingCar;
    private XRTextView mTvItemDescription;

    //加载失败时
    private ViewGroup mContentView;
    private ErrorView mErrorView;

    private RelativeLayout mRlShopDetailFoot;
    private TextView mTvItemNotBegin;

    private TextView mTvPriceLabel;
    /**
     * Filled by the adapter callback below; if the first image has not loaded yet, the share
     * content carries a null image.
     */
    private Bitmap mFirstImageBitmap = null;
    private LinearLayout mLlShareFriend;
    private PopupWindow mSharePopWin;
    private TextView mTvShareWinxinFriend;
    private TextView mTvShareWinxinFriCirc;
    private Button mBtnShareCancel;
    private TextView mTvShareSinaBlog;
    private XXWebViewClient mShareAction;
    private String shopid;
    private String spid;
    private String pathPrefix;
    private int isActivity;

    private ImageView mIvBack;
    /**
     * 获取图片第一张图片作为分享的引导图
     */
    private ItemDetailViewFlowAdapter.FetchFirstImageBitmap fetchFirstImageBitmap = new ItemDetailViewFlowAdapter.FetchFirstImageBitmap() {
        @Override
        public void onFirstImageLoaded(Bitmap btm) {
            mFirstImageBitmap = btm;
        }
    };

    /**
     * 加入购物车标识
     */
    private boolean mIsAdded2Cart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_item_detail);
        // initView must run before initActions, because the share click listener is attached to a
        // view that initView looks up.
        initView();
        initActions();
        getIntentInfo();

        mShareAction = new XXWebViewClient(this, ITEM_SHARE_FLAG);
        mQueue = Volley.newRequestQueue(this);
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Fields are filled only for ACTION_VIEW deep links. shopid, spid and isActivity are
            // set only when the path has exactly four segments; otherwise they stay null/0 and the
            // request in onResume is sent with those values. A non-numeric fourth segment counts
            // as 0.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                List<String> paths = uri.getPathSegments();
                if (paths.size() > 0) {
                    pathPrefix = paths.get(0);
                    if (paths.size() == 4) {
                        shopid = paths.get(1);
                        spid = paths.get(2);
                        // The pattern allows an optional minus sign and at most nine digits, so
                        // parseInt cannot overflow. Values like "12a" or a ten-digit number fall
                        // back to 0.
                        isActivity = paths.get(3).matches("-?\\d{1,9}") ? Integer.parseInt(paths.get(3)) : 0;
                        // Must come after shopid is assigned, because getSelectCountInCart reads
                        // the shopid field to pick which cached cart to search.
                        mSelectedCountInCart = getSelectCountInCart(spid);
                    }
                }
            }
        }
    }

    /**
     * The parameter hides the spid field, but shopid comes from the field. Returns the selected
     * count of the first cart entry whose spid matches, or 0 when there is no match.
     */
    private int getSelectCountInCart(String spid) {
        List<ShopGoods> goodsList = DydApplication.getCachedCart(shopid);
        int count = 0;

        for (ShopGoods g : goodsList) {
            if (spid.equals(g.getSpid())) {
                count = g.getSelectedCount();
                break;
            }
        }

        return count;
    }

    private void initView() {
        mViewFlow = (ViewFlow) findViewById(R.id.vf_item_detail);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.indicator_home_banner);
        // The indicator is attached before the adapter is set on the flow.
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mHorizontalLineView = findViewById(R.id.view_item_detail_middle_horizontal_line);
        mTvItemName = (XRTextView) findViewById(R.id.tv_item_detail_name);
        mTvGoodsSubTitle = (TextView) findViewById(R.id.tv_item_detail_name_subtitle);
        mTvRealPrice = (TextView) findViewById(R.id.tv_item_detail_real_price);
        mTvMarketPrice = (TextView) findViewById(R.id.tv_item_detail_market_price);
        mTvItemDescription = (XRTextView) findViewById(R.id.tv_item_detail_description);
        mBtnMinusItemCount = (ImageButton) findViewById(R.id.btn_item_detail_minus_count);
        mTvPriceLabel = (TextView) findViewById(R.id.tv_item_detail_price_label);
        mBtnMinusItemCount.setOnClickListener(this);
        mBtnAddItemCount = (ImageButton) findViewById(R.id.btn_item_detail_add_count);
        mBtnAddItemCount.setOnClickListener(this);
        mTvChooseItemtCount = (TextView) findViewById(R.id.tv_item_detail_count);
        mBtnAddShoppingCar = (TextView) findViewById(R.id.btn_item_detail_add_shopping_car);
        mTvItemNotBegin = (TextView) findViewById(R.id.tv_item_not_begin);

        mViewFlowAdapter = new ItemDetailViewFlowAdapter(this, mImageUrls);
        mViewFlowAdapter.setFetchFirstImageBitmap(fetchFirstImageBitmap);
        mRlShopDetailFoot = (RelativeLayout) findViewById(R.id.ll_shop_detail_foot);
        // Runs on each notifyDataSetChanged, which here means after each successful load. It
        // re-lays out the indicator so the dot count follows the new image list, and logs a
        // statistics event.
        mViewFlowAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                mFlowIndicator.requestLayout();
                StatisticsUtil.onEvent(ItemDetailActivity.this, R.string.dyd_event_item_detail_slide_goods_picture);
            }
        });
        mViewFlow.setAdapter(mViewFlowAdapter);
        mIvBack = (ImageView) findViewById(R.id.iv_item_detail_back);
        mIvBack.setOnClickListener(this);
        mErrorView = (ErrorView) findViewById(R.id.ev_login_error_view);
        mContentView = (ViewGroup) findViewById(R.id.scrl_item_detail_content);
        // Posted with zero delay so it runs after the current setup, once the layout params exist.
        // It makes the carousel square, e.g. a 1080 px wide screen gives a 1080 px tall image
        // area.
        mViewFlow.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 图片区域高度与屏幕宽度相同
                Point size = DisplayUtil.getScreenSize();
                int screenWidth = size.x;
                ViewGroup.LayoutParams layoutParams = mViewFlow.getLayoutParams();
                layoutParams.height = screenWidth;
                mViewFlow.setLayoutParams(layoutParams);
            }
        }, 0);
        mLlShareFriend = (LinearLayout) findViewById(R.id.ll_item_detail_share_friend);
        mViewFlow.setViewGroup(mContentView);

    }

    private void initActions() {
        initShareAction();
    }

    private void initShareAction() {
        mLlShareFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareInfoPopupWindow();
            }
        });

    }

    /**
     * Builds a new popup on every tap. The listeners capture this one shareContent, so it holds
     * the item fields and bitmap as they were when the popup opened.
     */
    private void showShareInfoPopupWindow() {
        final XXWebViewClient.ShareContent shareContent = new XXWebViewClient.ShareContent();
        String msgTitle = "";
        String msgContent = "";
        String msgUrl = "";
        if (mItemDetail != null) {
            msgTitle = mItemDetail.getSharetitle();
            msgContent = mItemDetail.getSharecontent();
            msgUrl = mItemDetail.getShareurl();
        }
        shareContent.title = msgTitle;
        shareContent.weixinText = msgContent;
        // The same share text fills both text fields of the share content.
        shareContent.contentTxt = msgContent;
        shareContent.imageBitmap = mFirstImageBitmap;
        shareContent.contentUrl = msgUrl;

        View v = LayoutInflater.from(this).inflate(R.layout.pop_do_item_share_friend_import, null);
        mSharePopWin = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTvShareWinxinFriend = (TextView) v.findViewById(R.id.tv_item_detail_share_weixin_friend);
        mTvShareWinxinFriCirc = (TextView) v.findViewById(R.id.tv_item_detail_share_weixin_friend_circle);
        mBtnShareCancel = (Button) v.findViewById(R.id.btn_item_detail_share_cancel);
        mTvShareSinaBlog = (TextView) v.findViewById(R.id.tv_item_detail_share_sina_blog);

        // Outside touches plus a background drawable let the popup close on a tap outside its
        // content; focusable lets it receive key events.
        mSharePopWin.setOutsideTouchable(true);
        mSharePopWin.setTouchable(true);
        mSharePopWin.setFocusable(true);

        mSharePopWin.setBackgroundDrawable(new BitmapDrawable());
        // The popup fills the screen, so this anchor view is the area outside the visible panel;
        // tapping it closes the popup.
        v.findViewById(R.id.v_pop_item_detail_anchor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharePopWin.dismiss();
            }
        });
        mTvShareWinxinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.sendWechatFriends(shareContent);
                mSharePopWin.dismiss();
            }
        });
        mTvShareWinxinFriCirc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.sendWechatTimeline(shareContent);
                mSharePopWin.dismiss();
            }
        });

        mTvShareSinaBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.sendWeibo(shareContent);
            }
        });

        // Any key event, down or up and including back, closes the popup, and the event is
        // consumed.
        mSharePopWin.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mSharePopWin.dismiss();
                return true;
            }
        });
        mBtnShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharePopWin.dismiss();
            }
        });
        mSharePopWin.update();
        // Placed at the bottom of the window that holds the image carousel.
        mSharePopWin.showAtLocation((View) findViewById(R.id.vf_item_detail), Gravity.BOTTOM, 0, 0);
    }

    // 商品已售完
    private void checkItemSoldOut(int goodState, String stateMsg) {
        switch (goodState) {
            case GoodsStatus.ITEM_NORMAL:

                mBtnAddShoppingCar.setText(R.string.add_item_to_cart);
                mBtnAddShoppingCar.setBackgroundResource(R.drawable.selector_btn_b7);
                mBtnAddShoppingCar.setOnClickListener(this);
                mTvItemNotBegin.setVisibility(View.GONE);
                break;

            case GoodsStatus.ITEM_NOT_BEGIN:
                mBtnAddShoppingCar.setVisibility(View.GONE);
                mBtnMinusItemCount.setVisibility(View.GONE);
                mTvChooseItemtCount.setVisibility(View.GONE);
                mBtnAddItemCount.setVisibility(View.GONE);
                mTvItemNotBegin.setText(stateMsg);
                mTvItemNotBegin.setTextColor(getResources().getColor(R.color.common_red));
                break;
            default:
                mBtnAddShoppingCar.setVisibility(View.GONE);
                mBtnMinusItemCount.setVisibility(View.GONE);
                mTvChooseItemtCount.setVisibility(View.GONE);
                mBtnAddItemCount.setVisibility(View.GONE);
                mTvItemNotBegin.setText(stateMsg);
                mTvItemNotBegin.setTextColor(getResources().getColor(R.color.third_title_color));
                break;
        }
    }

    /**
     * Reload shows the content view again before re-requesting; a second failure brings the error
     * view back.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContentView();
                searchShopGoodDetail();
            }
        });
    }

    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_item_detail);
        // Runs on every resume, not just the first, so returning to this screen fetches the item
        // again.
        searchShopGoodDetail();
    }

    @Override
    public void onPause() {
        super.onPause();

        StatisticsUtil.onPageEnd(this, R.string.page_title_item_detail);
        // The loading dialog is closed when the screen pauses, so it does not stay up over other
        // screens.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void searchShopGoodDetail() {

        // Each search replaces the stored dialog with a new one, so onPause and the callbacks
        // close the latest one.
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        mParam.put("barcode", spid);
        mParam.put("shzh", shopid);
        mParam.put("isActivity", isActivity);
        XXLog.d(TAG, "mParam---" + mParam);
        // Auth fields are added to this copy, and only the copy is sent.
        Map<String, Object> data = new HashMap<String, Object>(mParam);
        AuthUtil.convertAuth(data);
        DydApplication.getRequestQueue().add(
                new CustomRequest("/Goods/SearchShopGoodsForSptm", data, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        XXLog.d(TAG, response);
                        int code;
                        try {
                            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                            code = JsonUtil.getCode(json);
                            // Only a success code fills the screen. onHandleServerCode is called
                            // afterwards for every parsed code, including success.
                            if (JsonUtil.isReqeustSuccess(code)) {
                                Gson gson = new GsonBuilder().setDateFormat(SERVICE_DATE_FORMAT).create();
                                final GetItemDetailResponse itemDetailResponse = gson.fromJson(response,
                                        GetItemDetailResponse.class);
                                mItemDetail = itemDetailResponse.getData();
                                mImageUrls.clear();
                                mImageUrls.addAll(mItemDetail.getSpft());
                                // Hidden when there are zero or one images. Nothing here makes it
                                // visible again, so it stays hidden for the rest of this screen's
                                // life.
                                if (mImageUrls.size() <= 1) {
                                    mFlowIndicator.setVisibility(View.GONE);
                                }

                                mViewFlowAdapter.notifyDataSetChanged();
                                showItemDetailInfo();
                            }

                            onHandleServerCode(code, json, "/Goods/SearchShopGoodsForSptm");
                        } catch (Exception e) {
                            XXLog.e(TAG, "SEARCH_GOOD_DETAIL_API", e);
                            StatisticsUtil.reportError(mContext, e);

                            return;
                        } finally {
                            mProgressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures close the dialog, show a toast, switch to the
                        // reloadable error view and report the error.
                        mProgressDialog.dismiss();
                        ToastUtil.showMessage(ItemDetailActivity.this, R.string.tip_net_error);
                        showNetErrorView();
                        StatisticsUtil.reportError(mContext, error);
                    }

                }));
    }

    @Override
    public boolean handlerServerCode(int code, JsonObject json, String reqUrl) {
        boolean isHandled = false;
        switch (code) {

            case -5:
                ToastUtil.showMessage(mContext, JsonUtil.getMsg(json));
                isHandled = true;
                break;
        }
        return isHandled;
    }

    private void showItemDetailInfo() {

        mRlShopDetailFoot.setVisibility(View.VISIBLE);
        mTvItemName.setText(PublicUtil.formatText(getString(R.string.fmt_shop_goods_name, mItemDetail.getSpmc(),
                mItemDetail.getGgxh(), "")));
        mTvItemName.setMovementMethod(ScrollingMovementMethod.getInstance());
        mLlShareFriend.setVisibility(View.VISIBLE);
        mTvPriceLabel.setText(R.string.odp_price_label);
        // The selling price is shown as formatted by doubleTrans.
        mTvRealPrice.setText(PreferenceUtil.doubleTrans(mItemDetail.getLsj()));

        /*
		 * 若处在活动状态时，商品原价会被替换成原价
		 */
        if ("1".equals(mItemDetail.getIsActivity())) {
            mTvMarketPrice.setText(String.format(getString(R.string.cb_balance_dikou), Double.parseDouble(PreferenceUtil
                    .doubleTrans(mItemDetail.getOriginal_lsj()))));
            mTvMarketPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTvMarketPrice.setText("");
        }
        // Shows the current quantity, so after a reload it keeps any count the user had already
        // picked.
        mTvChooseItemtCount.setText(String.valueOf(mSelectedCount));// 商品加入购物车默认数量为1
        mTvGoodsSubTitle.setText(mItemDetail.getSpfbt());
        String itemDescription = mItemDetail.getSpms();
        // The divider above the description shows only when the description has non-blank text.
        if ((itemDescription == null) || (itemDescription.trim().length() == 0)) {
            mHorizontalLineView.setVisibility(View.GONE);
        } else {
            mHorizontalLineView.setVisibility(View.VISIBLE);
        }
        mTvItemDescription.setText(PublicUtil.formatText(itemDescription).trim());
        mTvItemDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Runs last, so the sale state decides the final visibility of the buttons set up above.
        checkItemSoldOut(mItemDetail.getGoodstate(), mItemDetail.getStatemsg());

    }

    @Override
    public void onBackPressed() {
        // Only when the deep link's first segment matches this resource string, the goods list for
        // the same shop is opened by deep link before this screen finishes. setPackage keeps that
        // intent inside this app.
        if (getString(R.string.act_item_detail_return_2_list).equals(pathPrefix)) {
            String path = String.format("dyd://native-app/goodslist/%s/%s", shopid, "");
            Uri uri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("isShowCart", mIsAdded2Cart);
            intent.setPackage(this.getPackageName());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * 将mItemDetail转换为ShopGoods
     */
    private ShopGoods transformObjectToShopGoodItem() {
        return new ShopGoods(mItemDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item_detail_minus_count:

                // Never goes below DEFAULT_SELECTED_COUNT. The event is logged even when the count
                // did not change.
                if (mSelectedCount > DEFAULT_SELECTED_COUNT) {
                    --mSelectedCount;
                    mTvChooseItemtCount.setText(String.valueOf(mSelectedCount));
                }
                StatisticsUtil.onEvent(this, R.string.dyd_event_item_detail_sub_goods);
                break;

            case R.id.btn_item_detail_add_count:
                // The count is raised first and then checked. Example: 2 in the cart, 1 picked and
                // both limits 3: pressing add gives 2+2=4, which is over 3, so a toast shows and
                // the count goes back to 1. Non-activity items have no upper bound here.
                ++mSelectedCount;
                if (("1".equals(mItemDetail.getIsActivity()))
                        && (((mSelectedCountInCart + mSelectedCount) > mItemDetail.getMrxgsl()) || ((mSelectedCountInCart + mSelectedCount) > mItemDetail
                        .getHdzsl()))) {
                    ToastUtil.showMessage(this, R.string.tip_buy_at_most);
                    --mSelectedCount;
                    return;
                }
                mTvChooseItemtCount.setText(String.valueOf(mSelectedCount));
                StatisticsUtil.onEvent(this, R.string.dyd_event_item_detail_add_goods);
                break;

            case R.id.btn_item_detail_add_shopping_car:

                /*
				 * 若处在活动状态时，判断该商品若购买数量大于限购数或活动商品总数，则不予加入进购物车
				 */

                if (("1".equals(mItemDetail.getIsActivity()))
                        && (((mSelectedCountInCart + mSelectedCount) > mItemDetail.getMrxgsl()) || ((mSelectedCountInCart + mSelectedCount) > mItemDetail
                        .getHdzsl()))) {
                    ToastUtil.showMessage(this, R.string.tip_buy_at_most);
                    return;
                }

                Intent data = new Intent();
                ShopGoods goods = transformObjectToShopGoodItem();
                XXLog.i(TAG, "add total cart goods count:" + (mSelectedCount + mSelectedCountInCart));
                // The goods entry carries the cart total, not the increment, e.g. 2 already in the
                // cart plus 3 picked is stored as 5.
                goods.setSelectedCount(mSelectedCount + mSelectedCountInCart);
                data.putExtra("goods", goods);
                XXLog.i(TAG, "goodsfromdetail-------" +
                        goods
                );
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives the goods.
                this.setResult(RESULT_OK, data);
                XXLog.d("shopid:", shopid);
                DydApplication.updateShopCart(shopid, goods);
                // Set before onBackPressed, so the goods list opened from there gets isShowCart
                // true.
                mIsAdded2Cart = true;
                onBackPressed();
                break;
            case R.id.iv_item_detail_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate.
		mQueue.stop();
	}
}
