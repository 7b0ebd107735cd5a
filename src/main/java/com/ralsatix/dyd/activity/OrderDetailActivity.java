/*
 * Shows one order, fetched from the server with Volley whenever the activity resumes, whenever a
 * tab change finds the previous load finished, and after some actions. The number comes from the
 * launching intent. A successful response is parsed with Gson into orderDetail, and
 * showOrderDetailInfo spreads it over the shop header, the price and address footer, the refund
 * panels, a six-row status timeline and the operate buttons, each branching on the same status
 * value. Every button goes through executeRelativeAction, which uses that status to choose cancel,
 * pay, dial, confirm receipt or a comment screen. All requests share the params map, rebuilt
 * before each call, and the single progressDialog field, and orderDetail stays null until the
 * first query succeeds.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.OrderDetailAdapter;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.response.GoodsResponse;
import com.ralsatix.dyd.net.response.OrderDataResponse;
import com.ralsatix.dyd.net.response.OrderDetailResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DateUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomDialog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends WithPaymentActivity implements
        OnClickListener {
    private static final String TAG = OrderDetailActivity.class.getSimpleName();

    /**
     * Endpoint paths handed to CustomRequest. Each call sends the params map after
     * AuthUtil.convertAuth, so every endpoint receives the same single "tid" entry that
     * prepareRequstData puts in.
     */
    private static final String QUERY_ORDER_DETAIL_INFO_API = "/Order/Showtow";
    private static final String CANCEL_ORDER_API = "/Order/Cancel";
    private static final String CONFIRM_RECEIVE_GOODS_API = "/Order/ConfirmOrder";

    /**
     * Tags for the two tabs. setupTabs adds the status tab first and the detail tab second, so
     * they sit at indices 0 and 1, which is why onCreate clamps tabIndex to that range.
     * TabChangedListener compares incoming tags against ORDER_DETAIL_TAB.
     */
    private static final String ORDER_STATUS_TAB = "order_status";
    private static final String ORDER_DETAIL_TAB = "order_detail";

    /**
     * Both are 1 but are compared with different fields: PRESELL_ORDER with getSfys in the
     * timeline, pay intent and creation label, and SUCCEED_PAYMENT with getFkzt in the refund
     * check.
     */
    private static final int PRESELL_ORDER = 1;
    private static final int SUCCEED_PAYMENT = 1;

    private TabHost mTabHost;

    /**
     * Read once from the "orderNo" extra. prepareRequstData copies it into params under "tid"
     * before every request, so a missing extra makes every call carry a null tid.
     */
    private String mOrderNo;
    /**
     * Inflated with no parent in initListView and added to the goods list. Shop, price, address,
     * order-number and refund-label views are looked up inside these two, so initListView has to
     * run before the init methods that use them.
     */
    private View mHeaderView;
    private View mFooterView;

    private TextView mTvTitle;

    private TextView mTvShopName;
    private TextView mTvShopPhone;

    /**
     * Six timeline rows in layout order. hideStatusView hides them all, and showTimeAxisByStatus
     * then reveals the rows for the current status. Rows two to six have an image that is switched
     * to the status dot, together with the dot text colour, when that step is reached. Row one has
     * no image field and only gets a label and a time.
     */
    private RelativeLayout mRltStatusOne;
    private TextView mTvStatusOne;
    private TextView mTvStatusTimeOne;
    private RelativeLayout mRltStatusTwo;
    private TextView mTvStatusTwo;
    private TextView mTvStatusTimeTwo;
    private ImageView mIvStatusImgTwo;
    private RelativeLayout mRltStatusThird;
    private TextView mTvStatusThird;
    private TextView mTvStatusTimeThird;
    private ImageView mIvStatusImgThird;
    private RelativeLayout mRltStatusFour;
    private TextView mTvStatusFour;
    private TextView mTvStatusTimeFour;
    private ImageView mIvStatusImgFour;
    private RelativeLayout mRltStatusFive;
    private TextView mTvStatusFive;
    private TextView mTvStatusTimeFive;
    private ImageView mIvStatusImgFive;
    private RelativeLayout mRltStatusSix;
    private TextView mTvStatusSix;
    private TextView mTvStatusTimeSix;
    private ImageView mIvStatusImgSix;
    /**
     * Tip panels under rows one, three and four. showPayOrderTip, showConfirmOrderTip and
     * showShopReceiveTip each show one tip and hide the matching between-line, so the tip takes
     * that line's place.
     */
    private RelativeLayout mRltStatusFourTip;
    private RelativeLayout mRltStatusThirdTip;
    private RelativeLayout mRltStatusFirstTip;
    /**
     * Connector lines of the timeline. hideStatusView resets all of them except mVwStatusLine02,
     * and showCancelStatusView hides mVwStatusLine02.
     */
    private View mVwStatusLine01;
    private View mVwStatusLine02;
    private View mVwBetweenLine01;
    private View mVwBetweenLine02;
    private View mVwBetweenLine03;
    private View mVwBetweenLine04;
    private View mVwBetweenLine05;

    /**
     * Footer price fields filled by setListViewFooterData. mTvPromotionFee is made visible only
     * when its text is non-blank.
     */
    private TextView mTvOrderGoodsAmount;
    private TextView mTvPromotionFee;
    private TextView mTvOrderAmount;
    private TextView mTvCouponAmount;
    private TextView mTvWalletAmount;
    private TextView mTvNeedPayAmount;

    private TextView mTvReceiveName;
    private TextView mTvReceivePhone;
    private TextView mTvReceiveAddress;
    private TextView mTvModifyAddress;

    private TextView mTvOrderNo;
    private TextView mTvCreateOrderTime;
    private TextView mTvReceiveTimeLabel;
    private TextView mTvReceiveOrderTime;

    /**
     * The adapter keeps goodsList as its backing list. setGoodsListData clears and refills that
     * same object in place, so the adapter never needs a new reference.
     */
    private ListView mLvOrderDetailGoodsList;
    private OrderDetailAdapter orderDetailAdapter;
    private List<GoodsResponse> goodsList = new ArrayList<GoodsResponse>();

    /**
     * Contact area in the status tab, shown by showDeliverInfo. The plain and "1" variants of the
     * shop and service buttons behave the same way in onClick.
     */
    private RelativeLayout mRltContactShopGroup;
    private LinearLayout mLltContactDeliver;
    private TextView mTvContactTips;
    private TextView mtvContactTel;
    private TextView mTvContShop;
    private TextView mTvContCustService;
    private TextView mTvContShop1;
    private TextView mTvContCustService1;

    private ImageView mIvPhone;

    private TextView mTvRefundLabel;
    private TextView mTvRefundAmount;
    private TextView mTvRefundTip;


    /**
     * Refund panel in the status tab (mLltRefundGroup) and its counterpart in the list header
     * (mLltDetailRefundGroup). checkIfShowRefundInfo shows them together.
     */
    private RelativeLayout mLltRefundGroup;
    private LinearLayout mLltDetailRefundGroup;

    private View mVwRefundBottomLine;

    /**
     * Three operate buttons, all routed to executeRelativeAction. Their clickable flags are
     * switched off while a cancel or receipt request is pending and back on in that request's
     * callbacks, in onStop and in the payment callbacks.
     */
    private Button mBtnOrderOperate;
    private TextView mTvReturn;

    private Button mBtnGoToPay;
    private Button mBtnStatusOperate;

    private TextView mTvPriceLabel2;
    private TextView mTvPriceLabel1;

    /**
     * Shared request parameters. prepareRequstData clears and refills this map before each
     * request. showOrderComments and commentOrder read "tid" back from it, so they rely on at
     * least one request having been prepared, which the first onResume does.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Created in onCreate, cancelled in onStop and stopped in onDestroy. All three request kinds
     * go through this one queue.
     */
    private RequestQueue mQueue;

    /**
     * Last successful query response. It is null until then, and every handler that calls
     * getData() on it relies on a load having completed.
     */
    private OrderDetailResponse orderDetail;

    private TextView mTvOrderStatus;
    private TextView mTvTotalOrderAmount;

    private TextView mTvSendCouponTips;

    /**
     * Chooses in onBackPressed between a plain back and a jump to the main screen.
     */
    private boolean isFromMessageCenter;
    /**
     * One reference shared by all requests. Each request first dismisses whatever is showing and
     * then stores a new dialog. Callbacks dismiss whichever dialog the field holds when they run.
     */
    private Dialog progressDialog;
    private ErrorView mErrorView;

    /**
     * Status from the last load, used only for analytics. It holds the default 0 until a query
     * succeeds.
     */
    private int orderStatus;
    /**
     * Keeps tab changes from stacking queries. It is set true at the end of onCreate and when a
     * query finishes. TabChangedListener queries only while it is true and clears it first. Calls
     * to queryOrderStatus from elsewhere do not clear it.
     */
    private boolean loadFinish;
    private int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_detail);

        // Runs before the extras are read, so initTabView sees tabIndex as 0. The existing
        // selection below applies the real value.
        initView();

        Intent intent = getIntent();
        mOrderNo = intent.getStringExtra("orderNo");
        tabIndex = intent.getIntExtra("tabIndex", 0);
        // Out-of-range values fall back to the status tab. For example 2 becomes 0 and -1 becomes
        // 0, while 1 stays 1.
        tabIndex = tabIndex < 0 || tabIndex > 1 ? 0 : tabIndex;
        // Selected once the tabs exist (initTabView ran before the extra was read).
        mTabHost.setCurrentTab(tabIndex);

        isFromMessageCenter = getIntent().getBooleanExtra("isFromMessageCenter", false);
        // loadFinish becomes true only after the tabs are built and selected. Any tab-change
        // callback raised during creation therefore sees false and does not call queryOrderStatus
        // before mQueue exists. The first load comes from onResume.
        mQueue = Volley.newRequestQueue(this);
        loadFinish = true;
    }

    /**
     * The order of these calls matters. initListView must come before the header and footer
     * lookups in initShopInfoView, initPayDetailInfoView, initReceiveNameInfoView,
     * initCreateOrderView and initRefundView. initModifyAddressAction needs mTvModifyAddress from
     * initReceiveNameInfoView.
     */
    private void initView() {
        initTitleView();
        initFailedNetworkView();
        initTabView();
        initListView();
        initStatusPingJiaView();
        initOperateBtnView();
        initShopInfoView();
        initPayDetailInfoView();
        initReceiveNameInfoView();
        initCreateOrderView();
        initStatusView();
        initLineView();
        initContactShopView();
        initTotalAmountView();
        initRefundView();
        initModifyAddressAction();
    }

    /**
     * The two price labels are swapped by the default branch of changeOperateByStatus: label 01 is
     * hidden and label 02 shown.
     */
    private void initTotalAmountView() {
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvTotalOrderAmount = (TextView) findViewById(R.id.tv_total_amount);
        mTvPriceLabel1 = (TextView) findViewById(R.id.tv_need_pay_price_label_01);
        mTvPriceLabel2 = (TextView) findViewById(R.id.tv_need_pay_price_label_02);
    }

    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.odp_order_detail_page_title));
    }

    /**
     * The footer operate button and the pay button share one dispatcher. executeRelativeAction
     * tells them apart by view id only when the order is waiting for payment.
     */
    private void initOperateBtnView() {
        mTvSendCouponTips = (TextView) findViewById(R.id.tv_send_coupon_tips);

        mBtnOrderOperate = (Button) findViewById(R.id.btn_operate_order_status);
        mBtnOrderOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeRelativeAction(v);
            }
        });

        mBtnGoToPay = (Button) findViewById(R.id.btn_go_to_pay);
        mBtnGoToPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeRelativeAction(v);

            }
        });
    }

    /**
     * The operate button in the status tab. In the wait-payment state its id sends it to
     * payRightNow, like the pay button.
     */
    private void initStatusPingJiaView() {
        mBtnStatusOperate = (Button) findViewById(R.id.btn_status_operate_order);
        mBtnStatusOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeRelativeAction(v);
            }
        });
    }

    /**
     * The listener is registered before setup and addTab, so callbacks raised while tabs are added
     * already reach TabChangedListener. updateTab at the end applies the first selected and
     * unselected styling.
     */
    private void initTabView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(new TabChangedListener());
        // setup() is required before adding tabs when the TabHost is taken from a layout rather
        // than hosted by a TabActivity.
        mTabHost.setup();
        mTabHost.setCurrentTab(tabIndex);

        // This order fixes the indices used for tabIndex: status is 0 and detail is 1.
        setupTabs(ORDER_STATUS_TAB, getString(R.string.odp_order_status), R.id.sv_order_status);
        setupTabs(ORDER_DETAIL_TAB, getString(R.string.odp_order_detail), R.id.llt_order_detail);

        updateTab(mTabHost);
    }

    private void initListView() {
        mLvOrderDetailGoodsList = (ListView) findViewById(R.id.lv_order_detail_goods_list);
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.item_order_detail_goods_list_header, null);
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.item_order_detail_goods_list_foot, null);
        orderDetailAdapter = new OrderDetailAdapter(this, goodsList);
        // The header and footer are added before setAdapter, as ListView requires on older
        // platforms. The adapter's positions therefore exclude these two extra rows.
        mLvOrderDetailGoodsList.addHeaderView(mHeaderView);
        mLvOrderDetailGoodsList.addFooterView(mFooterView);
        mLvOrderDetailGoodsList.setAdapter(orderDetailAdapter);
    }

    private void initShopInfoView() {
        mTvShopName = (TextView) mHeaderView.findViewById(R.id.tv_odp_shopping_name);
        mTvShopPhone = (TextView) mHeaderView.findViewById(R.id.tv_odp_phone_number);
        mIvPhone = (ImageView) mHeaderView.findViewById(R.id.iv_telephone);
        // The icon dials the same value that setListViewHeaderData shows in mTvShopPhone.
        mIvPhone.setOnClickListener(this);
    }

    private void initPayDetailInfoView() {
        mTvOrderGoodsAmount = (TextView) mFooterView.findViewById(R.id.tv_goods_amount);
        mTvOrderAmount = (TextView) mFooterView.findViewById(R.id.tv_order_total_price);
        mTvCouponAmount = (TextView) mFooterView.findViewById(R.id.tv_coupon_amount);
        mTvWalletAmount = (TextView) mFooterView.findViewById(R.id.tv_wallet_amount);
        mTvNeedPayAmount = (TextView) mFooterView.findViewById(R.id.tv_real_pay_amount);
        mTvPromotionFee = (TextView) mFooterView.findViewById(R.id.tv_promotion_fee);
    }

    private void initReceiveNameInfoView() {
        mTvReceiveName = (TextView) mFooterView.findViewById(R.id.tv_order_detail_recieve_name);
        mTvReceivePhone = (TextView) mFooterView.findViewById(R.id.tv_order_detail_receive_phone);
        mTvReceiveAddress = (TextView) mFooterView.findViewById(R.id.tv_receive_address);
        mTvModifyAddress = (TextView) mFooterView.findViewById(R.id.tv_modify_address);
    }

    private void initCreateOrderView() {
        mTvOrderNo = (TextView) mFooterView.findViewById(R.id.tv_order_number);
        mTvCreateOrderTime = (TextView) mFooterView.findViewById(R.id.tv_order_time);
        mTvReceiveTimeLabel = (TextView) mFooterView.findViewById(R.id.tv_receive_time_label);
        mTvReceiveOrderTime = (TextView) mFooterView.findViewById(R.id.tv_receive_order_time);
    }

    private void initStatusView() {

        mRltStatusOne = (RelativeLayout) findViewById(R.id.rlt_order_status_01);
        mRltStatusTwo = (RelativeLayout) findViewById(R.id.rlt_order_status_02);
        mRltStatusThird = (RelativeLayout) findViewById(R.id.rlt_order_status_03);
        mRltStatusFour = (RelativeLayout) findViewById(R.id.rlt_order_status_04);
        mRltStatusFive = (RelativeLayout) findViewById(R.id.rlt_order_status_05);
        mRltStatusSix = (RelativeLayout) findViewById(R.id.rlt_order_status_06);
        mRltStatusFourTip = (RelativeLayout) findViewById(R.id.llt_order_status_04_group);
        mRltStatusThirdTip = (RelativeLayout) findViewById(R.id.llt_order_status_03_group);
        mRltStatusFirstTip = (RelativeLayout) findViewById(R.id.llt_order_status_01_group);

        mTvStatusOne = (TextView) findViewById(R.id.tv_order_status_01);

        mTvStatusTwo = (TextView) findViewById(R.id.tv_order_status_02);

        mTvStatusThird = (TextView) findViewById(R.id.tv_order_status_03);

        mTvStatusFour = (TextView) findViewById(R.id.tv_order_status_04);

        mTvStatusFive = (TextView) findViewById(R.id.tv_order_status_05);

        mTvStatusSix = (TextView) findViewById(R.id.tv_order_status_06);

        mIvStatusImgTwo = (ImageView) findViewById(R.id.iv_status_img_02);
        mIvStatusImgThird = (ImageView) findViewById(R.id.iv_status_img_03);
        mIvStatusImgFour = (ImageView) findViewById(R.id.iv_status_img_04);
        mIvStatusImgFive = (ImageView) findViewById(R.id.iv_status_img_05);
        mIvStatusImgSix = (ImageView) findViewById(R.id.iv_status_img_06);

        mTvStatusTimeOne = (TextView) findViewById(R.id.tv_order_status_time_01);
        mTvStatusTimeTwo = (TextView) findViewById(R.id.tv_order_status_time_02);
        mTvStatusTimeThird = (TextView) findViewById(R.id.tv_order_status_time_03);
        mTvStatusTimeFour = (TextView) findViewById(R.id.tv_order_status_time_04);
        mTvStatusTimeFive = (TextView) findViewById(R.id.tv_order_status_time_05);
        mTvStatusTimeSix = (TextView) findViewById(R.id.tv_order_status_time_06);

    }

    private void initLineView() {
        mVwStatusLine01 = findViewById(R.id.view_status_line_01);
        mVwStatusLine02 = findViewById(R.id.view_status_line_bottom_02);

        mVwBetweenLine01 = findViewById(R.id.v_between_line_01);
        mVwBetweenLine02 = findViewById(R.id.v_between_line_02);
        mVwBetweenLine03 = findViewById(R.id.v_between_line_03);
        mVwBetweenLine04 = findViewById(R.id.v_between_line_04);
        mVwBetweenLine05 = findViewById(R.id.v_between_line_05);

    }

    private void showPayOrderTip() {
        mRltStatusFirstTip.setVisibility(View.VISIBLE);
        mVwBetweenLine01.setVisibility(View.GONE);
    }

    private void showConfirmOrderTip() {
        mRltStatusThirdTip.setVisibility(View.VISIBLE);
        mVwBetweenLine03.setVisibility(View.GONE);
    }

    private void showShopReceiveTip() {
        mRltStatusFourTip.setVisibility(View.VISIBLE);
        mVwBetweenLine04.setVisibility(View.GONE);
    }

    private void initContactShopView() {
        mRltContactShopGroup = (RelativeLayout) findViewById(R.id.llt_contact_shop_group);
        mLltContactDeliver = (LinearLayout) findViewById(R.id.llt_contact_deliver);
        mTvContactTips = (TextView) findViewById(R.id.tv_contact_tips);
        mtvContactTel = (TextView) findViewById(R.id.tv_contact_tel);
        mTvContShop = (TextView) findViewById(R.id.tv_contact_shop);
        mTvContShop1 = (TextView) findViewById(R.id.tv_contact_shop1);
        mTvContCustService = (TextView) findViewById(R.id.tv_contact_cust_service);
        mTvContCustService1 = (TextView) findViewById(R.id.tv_contact_cust_service1);
        mLltContactDeliver.setOnClickListener(this);
        mTvContShop.setOnClickListener(this);
        mTvContCustService.setOnClickListener(this);
        mTvContShop1.setOnClickListener(this);
        mTvContCustService1.setOnClickListener(this);
    }

    private void initRefundView() {
        mLltRefundGroup = (RelativeLayout) findViewById(R.id.llt_order_status_refund);
        mTvRefundAmount = (TextView) findViewById(R.id.tv_order_refund_amount);
        mTvRefundTip = (TextView) findViewById(R.id.tv_order_refund_tip);
        mLltDetailRefundGroup = (LinearLayout) mHeaderView.findViewById(R.id.llt_order_detail_refund);
        mTvRefundLabel = (TextView) mHeaderView.findViewById(R.id.tv_order_refund_label);
        mVwRefundBottomLine = mHeaderView.findViewById(R.id.vw_refund_button_line);
    }

    private void initFailedNetworkView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_order_detail_error_view);
    }

    /**
     * Hides the whole tab host, not just one tab. The reload listener restores the content first
     * and then queries, so a second failure simply shows this view again.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mTabHost.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentView();
                queryOrderStatus();
            }

        });
    }

    private void showContentView() {
        mTabHost.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void initModifyAddressAction() {
        mTvModifyAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads orderDetail, which is null before a successful load. The link is made
                // visible only by changeOperateByStatus, after a load, in the wait-accept and
                // wait-payment states.
                OrderDataResponse orderData = orderDetail.getData();
                Intent intent = new Intent(OrderDetailActivity.this, ModifyOrderAddressActivity.class);
                intent.putExtra("receiveName", orderData.getShrxm());
                intent.putExtra("receivePhone", orderData.getShrsj());
                intent.putExtra("receiveAddress", orderData.getShrdz());
                intent.putExtra("orderNo", orderData.getTid());
                startActivity(intent);
            }
        });
    }

    /**
     * Every indicator is inflated from the same layout, which is why updateTab can find
     * tv_item_tabhost_title in each tab widget child.
     */
    private void setupTabs(String tag, String tx, int cid) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);

        View tabView = View.inflate(this, R.layout.item_tabhost_title_text,
                null);
        TextView tv = (TextView) tabView
                .findViewById(R.id.tv_item_tabhost_title);

        tv.setText(tx);
        tabSpec.setIndicator(tabView);
        tabSpec.setContent(cid);
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onClick(View v) {
        // The shop and service buttons also record an analytics event keyed by the last loaded
        // orderStatus: eventId 3 for a shop call and 4 for customer service.
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;

            case R.id.btn_reload_data:
                queryOrderStatus();
                break;

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // The number is the one shown in the header's shop phone field.
            case R.id.iv_telephone:
                Intent telIntent01 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.getData().getShsj()));
                startActivity(telIntent01);
                break;
            case R.id.llt_contact_deliver:
                Intent telIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.getData().getKdydh()));
                startActivity(telIntent);
                break;
            case R.id.tv_contact_cust_service:
                Intent telIntent0 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + DydApplication.getCustomerServicePhone()));
                startActivity(telIntent0);
                accordingToStateTrack(OrderDetailActivity.this, orderStatus, 4);
                break;
            case R.id.tv_contact_cust_service1:
                Intent telIntent2 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + DydApplication.getCustomerServicePhone()));
                startActivity(telIntent2);
                accordingToStateTrack(OrderDetailActivity.this, orderStatus, 4);
                break;
            case R.id.tv_contact_shop:
                Intent telIntent1 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.getData().getShsj()));
                startActivity(telIntent1);
                accordingToStateTrack(OrderDetailActivity.this, orderStatus, 3);
                break;
            case R.id.tv_contact_shop1:
                Intent telIntent3 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.getData().getShsj()));
                startActivity(telIntent3);
                accordingToStateTrack(OrderDetailActivity.this, orderStatus, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Branches on the status inside orderDetail rather than the orderStatus field; both hold the
     * value from the last load. Statuses not listed do nothing, and changeOperateByStatus hides
     * the operate buttons for those statuses anyway.
     */
    private void executeRelativeAction(View v) {
        switch (orderDetail.getData().getDdzt()) {
            case Configuration.TRADE_WAIT_ACCEPT:
                showCancelDialog();
                break;
            case Configuration.TRADE_WAIT_PAYMENT:
                // Only the wait-payment state tells the buttons apart. The pay and status-tab
                // buttons go to payment. mBtnOrderOperate, which changeOperateByStatus labels with
                // ol_order_operation_01 in this state, as it does for wait-accept where this
                // dispatcher also opens the cancel dialog, opens the cancel dialog here too.
                if (v.getId() == R.id.btn_go_to_pay || v.getId() == R.id.btn_status_operate_order) {
                    payRightNow();
                } else {
                    showCancelDialog();
                }
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                Intent telIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.getData().getShsj()));
                startActivity(telIntent);
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                confirmReceiveGoods();
                break;
            case Configuration.TRADE_FINISHED:
                showOrderComments();
                break;
            case Configuration.TRADE_WAIT_COMMENT:
                commentOrder();
                break;
            default:
                break;
        }
    }

    private void showOrderComments() {
        StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail_comment_list);
        Intent intent = new Intent(OrderDetailActivity.this, CommentListActivity.class);
        // "tid" is the order number that prepareRequstData last stored in params.
        intent.putExtra("tid", (String) params.get("tid"));
        intent.putExtra("phoneNo", orderDetail.getData().getShrsj());
        startActivity(intent);
    }

    private void payRightNow() {
        StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail_pay);
        mBtnStatusOperate.setClickable(false);
        mBtnOrderOperate.setClickable(false);
        mBtnGoToPay.setClickable(false);

        OrderDataResponse data = orderDetail.getData();
        Intent intent = new Intent(OrderDetailActivity.this, PayMethodActivity.class);

        // isPresellOrder is true only when getSfys equals 1. The payment mode is passed through
        // unchanged for the payment screen to use.
        intent.putExtra("Tid", data.getTid());
        intent.putExtra("paymode", data.getFkfs());
        intent.putExtra("isPresellOrder",data.getSfys() == PRESELL_ORDER);
        startActivity(intent);

        mBtnStatusOperate.setClickable(true);
        mBtnOrderOperate.setClickable(true);
        mBtnGoToPay.setClickable(true);
    }

    private void showCancelDialog() {
        // The negative button has no listener, so it only closes the dialog. Only the positive
        // button sends the cancel request.
        AlertDialog alertDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.sure_cancel_order)
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .setPositiveButton(R.string.dialog_confirm_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        }).create();
        alertDialog.show();
    }

    private void cancelOrder() {
        // The two operate buttons are disabled until a callback re-enables them. The previous
        // progress dialog is dismissed before a new one replaces the shared field.
        mBtnStatusOperate.setClickable(false);
        mBtnOrderOperate.setClickable(false);
        dismissDialog();
        progressDialog = ProgressUtil.showProgressDialog(
                OrderDetailActivity.this, R.string.is_loading);
        prepareRequstData();
        mQueue.add(new CustomRequest(CANCEL_ORDER_API, AuthUtil
                .convertAuth(params), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XXLog.i(TAG, response);

                    JSONObject json = new JSONObject(response);
                    // A success code records the cancel event under the status loaded before
                    // cancelling, then reloads the order so the screen moves to its new state.
                    if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                        StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail_cancel);
                        ToastUtil.showMessage(OrderDetailActivity.this,
                                R.string.cancel_order_success);
                        accordingToStateTrack(OrderDetailActivity.this, orderStatus, 3);
                    } else {
                        ToastUtil.showMessage(OrderDetailActivity.this,
                                json.getString("msg"));
                        queryOrderStatus();
                    }
                    queryOrderStatus();
                } catch (Exception e) {
                    XXLog.e(TAG, "CANCEL_ORDER_API", e);
                } finally {

                    progressDialog.dismiss();
                    mBtnOrderOperate.setClickable(true);
                    mBtnStatusOperate.setClickable(true);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure re-enables the buttons and swaps the tabs for the network
                // error view, whose reload button queries again.
                progressDialog.dismiss();
                mBtnOrderOperate.setClickable(true);
                mBtnStatusOperate.setClickable(true);
                ToastUtil.showMessage(OrderDetailActivity.this,
                        R.string.tip_net_error);
                showNetErrorView();
            }
        }));
    }


    private void commentOrder() {
        StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail_comment);
        Intent intent = new Intent(OrderDetailActivity.this, PingjiaActivity.class);
        // The comment screen receives the order number under the key "orderNo", although it is
        // read from params' "tid".
        intent.putExtra("orderNo", (String) params.get("tid"));
        startActivity(intent);
    }


    /**
     * Restyles every indicator from the current index. For example, with two tabs and tab 1
     * current, child 0 gets a white background and the unselected colour, while child 1 gets the
     * tab drawable and the selected colour. The title view's own background is set to white in
     * both cases.
     */
    private void updateTab(TabHost tabHost) {
        int tabCount = tabHost.getTabWidget().getChildCount();

        for (int i = 0; i < tabCount; i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) view
                    .findViewById(R.id.tv_item_tabhost_title);
            tv.setBackgroundColor(Color.WHITE);
            if (tabHost.getCurrentTab() == i) {
                view.setBackgroundResource(R.drawable.ic_order_detail_tab_bg);
                tv.setTextColor(getResources().getColor(R.color.osp_tab_selected));
            } else {
                view.setBackgroundColor(Color.WHITE);
                tv.setTextColor(getResources().getColor(R.color.osp_tab_unselected));

            }
        }
    }

    /**
     * Shows a fresh progress dialog and posts the order number. Nothing on screen changes until a
     * successful response arrives, so a failure leaves the previous data displayed.
     */
    private void queryOrderStatus() {
        dismissDialog();
        progressDialog = ProgressUtil.showProgressDialog(
                OrderDetailActivity.this, R.string.is_loading);
        prepareRequstData();
        mQueue.add(new CustomRequest(QUERY_ORDER_DETAIL_INFO_API, AuthUtil.convertAuth(params),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                                // The response is parsed twice: org.json reads only the code, and
                                // Gson then maps the whole body into OrderDetailResponse.
                                orderDetail = new Gson().fromJson(response, OrderDetailResponse.class);
                                showOrderDetailInfo();

                            } else {
                                // A non-success code shows the server's message and keeps the
                                // existing view and orderDetail unchanged.
                                ToastUtil.showMessage(OrderDetailActivity.this, json.getString("msg"));

                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "QUERY_ORDER_STATUS_API", e);
                        } finally {
                            progressDialog.dismiss();
                            // Reset on success, failure and exception alike, so the next tab
                            // change can query again.
                            loadFinish = true;
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                loadFinish = true;
                ToastUtil.showMessage(OrderDetailActivity.this,
                        R.string.tip_net_error);
                showNetErrorView();
            }
        }));
    }

    private void showOrderDetailInfo() {
        OrderDataResponse orderData = orderDetail.getData();

        // Stored before rendering so analytics triggered afterwards use the new status.
        orderStatus = orderData.getDdzt();

        setListViewHeaderData(orderData);
        setListViewFooterData(orderData);

        checkIfShowRefundInfo(orderData);
        showTimeAxisByStatus(orderData);

        setGoodsListData(orderData);
        changeOperateByStatus(orderData);
    }

    private void setListViewHeaderData(OrderDataResponse orderData) {
        mTvShopName.setText(orderData.getShmc());
        mTvShopPhone.setText(orderData.getShsj());
    }

    private void setListViewFooterData(OrderDataResponse orderData) {
        // The goods line is formatted from three values: the item count, the goods amount and
        // getYf, both amounts passed through PriceUtil.formatPrice.
        mTvOrderGoodsAmount.setText(getResources().getString(
                R.string.odp_goods_total, orderData.getDdspzsl(),
                PriceUtil.formatPrice(orderData.getSpje()),
                PriceUtil.formatPrice(orderData.getYf())));
        mTvOrderAmount.setText(getResources().getString(
                R.string.odp_goods_price,
                PriceUtil.formatPrice(orderData.getDdje())));
        // The status-tab total and the footer's amount to pay both show getYfje.
        // checkIfShowRefundInfo uses that same value as the refund amount.
        mTvTotalOrderAmount.setText(getResources().getString(
                R.string.odp_goods_price,
                PriceUtil.formatPrice(orderData.getYfje())));
        mTvCouponAmount.setText(getResources().getString(
                R.string.odp_goods_price,
                PriceUtil.formatPrice(orderData.getYhqxfje())));
        mTvWalletAmount.setText(getResources().getString(
                R.string.odp_goods_price,
                PriceUtil.formatPrice(orderData.getQbdq())));
        mTvNeedPayAmount
                .setText(getResources().getString(
                        R.string.odp_goods_price,
                        PriceUtil.formatPrice(orderData.getYfje())));
        if (!StringUtil.isNullorBlank(orderData.getMjxx())) {
            mTvPromotionFee.setText(orderData.getMjxx());
            mTvPromotionFee.setVisibility(View.VISIBLE);
        }

        mTvReceiveName.setText(orderData.getShrxm());
        mTvReceivePhone.setText(orderData.getShrsj());
        // The four address parts are joined in this order with no separator between them.
        StringBuilder address = new StringBuilder();
        address.append(orderData.getShrsf()).append(orderData.getShrcs())
                .append(orderData.getShrdq()).append(orderData.getShrdz());
        mTvReceiveAddress.setText(address.toString());

        mTvOrderNo.setText(orderData.getTid());
        mTvCreateOrderTime.setText(DateUtil.formatOrderDate(this, orderDetail.getServertime(), orderData.getTjddsj()));
        // The receive-time row is shown only for these four later statuses. For the other statuses
        // the two views keep whatever visibility they already have.
        switch (orderData.getDdzt()) {
            case Configuration.TRADE_WAIT_SEND_GOODS:
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
            case Configuration.TRADE_FINISHED:
            case Configuration.TRADE_WAIT_COMMENT:
                mTvReceiveTimeLabel.setVisibility(View.VISIBLE);
                mTvReceiveOrderTime.setVisibility(View.VISIBLE);
                mTvReceiveOrderTime.setText(DateUtil.formatOrderDate(this, orderDetail.getServertime(), orderData.getSdjdsj()));
                break;

            default:
                break;
        }
    }

    private void setGoodsListData(OrderDataResponse orderData) {
        // The same list object the adapter holds is cleared and refilled, then the adapter is
        // notified. addAll throws on a null goods list, and queryOrderStatus's catch would log it
        // before the buttons are updated.
        goodsList.clear();
        goodsList.addAll(orderData.getOid());
        orderDetailAdapter.notifyDataSetChanged();
    }

    private void changeOperateByStatus(OrderDataResponse orderData) {
        // This local copy shadows the orderStatus field; both hold the same value here.
        int orderStatus = orderData.getDdzt();

        // The status caption is looked up by status code in Configuration.orderStatus.
        mTvOrderStatus.setText(Configuration.orderStatus.get(orderStatus));
        XXLog.i(TAG, "orderStatus: " + orderStatus);

        // These views are reset before the switch so that a reload after a status change does not
        // keep the pay button, address link or coupon tip from the previous state.
        mBtnStatusOperate.setVisibility(View.VISIBLE);
        mBtnGoToPay.setVisibility(View.GONE);
        mTvModifyAddress.setVisibility(View.GONE);
        mTvSendCouponTips.setVisibility(View.GONE);

        switch (orderStatus) {
            case Configuration.TRADE_WAIT_ACCEPT:
                mBtnOrderOperate.setText(R.string.ol_order_operation_01);
                mBtnStatusOperate.setText(R.string.ol_order_operation_01);
                mTvModifyAddress.setVisibility(View.VISIBLE);
                break;

            case Configuration.TRADE_WAIT_PAYMENT:
                mBtnOrderOperate.setText(R.string.ol_order_operation_01);
                mBtnStatusOperate.setText(R.string.go_to_pay);
                mBtnGoToPay.setText(R.string.go_to_pay);
                mBtnGoToPay.setVisibility(View.VISIBLE);
                mTvModifyAddress.setVisibility(View.VISIBLE);
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                mBtnOrderOperate.setText(R.string.contact_shang_hu);
                mBtnStatusOperate.setText(R.string.contact_shang_hu);
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                // The coupon tip appears only when the application switch value equals 1 and the
                // goods are awaiting receipt.
                if (DydApplication.getSendCouponSwitch() == 1) {
                    mTvSendCouponTips.setVisibility(View.VISIBLE);
                }
                mBtnOrderOperate.setText(R.string.odp_confirm_receive_goods);
                mBtnStatusOperate.setText(R.string.odp_confirm_receive_goods);
                break;
            case Configuration.TRADE_FINISHED:
                mBtnOrderOperate.setText(R.string.comment_list);
                mBtnStatusOperate.setText(R.string.comment_list);
                break;
            case Configuration.TRADE_WAIT_COMMENT:
                mBtnOrderOperate.setText(R.string.odp_order_ping_jia);
                mBtnStatusOperate.setText(R.string.odp_order_ping_jia);
                break;
            // Statuses with no action, such as cancel and refund, hide both operate buttons and
            // swap which need-pay price label is shown.
            default:
                mBtnOrderOperate.setVisibility(View.GONE);
                mBtnStatusOperate.setVisibility(View.GONE);
                mTvPriceLabel1.setVisibility(View.GONE);
                mTvPriceLabel2.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void checkIfShowRefundInfo(OrderDataResponse orderData) {
        // The refund amount is the same getYfje value shown as the amount to pay.
        double refundAmount = orderData.getYfje();
        switch (orderData.getDdzt()) {
            case Configuration.TRADE_CANCEL:
                // A cancelled order shows refund panels only when it was not paid on delivery, the
                // amount is above 0 and getFkzt equals 1. For example, a cancelled online order of
                // 25.00 with payment state 1 shows both panels, while the same order with payment
                // state 0 shows none.
                if (orderData.getFkfs() != Configuration.PAY_TYPE_COD
                        && refundAmount > 0
                        && orderData.getFkzt() == SUCCEED_PAYMENT) {
                    showRefundInfo(orderData.getFkfs(),
                            R.string.order_refunded_for_status, refundAmount);
                    showDetailRefundInfo(R.string.order_refunded, refundAmount);
                }
                break;
            // A refund-state order always shows both panels, whatever the amount.
            case Configuration.TRADE_REFUND:
                showRefundInfo(orderData.getFkfs(),
                        R.string.order_refunding_for_status, refundAmount);
                showDetailRefundInfo(R.string.order_refunding, refundAmount);
                break;
            default:
                break;
        }
    }

    /**
     * Returns an empty string for any code other than the two online pay types, so the refund tip
     * is then formatted with "".
     */
    public String getPayTypeText(int payTypeCode) {
        String payTypeText = "";
        switch (payTypeCode) {
            case Configuration.PAY_TYPE_ALIPAY:
                payTypeText = getString(R.string.pay_type_alipay);
                break;
            case Configuration.PAY_TYPE_WEIXIN:
                payTypeText = getString(R.string.pay_type_weixin);
                break;
            default:
                break;
        }
        return payTypeText;
    }

    private void showRefundInfo(int payType, int resId, double refundAmount) {
        mLltRefundGroup.setVisibility(View.VISIBLE);
        mTvRefundAmount.setText(getString(R.string.need_to_pay_amount,
                PriceUtil.formatPrice(refundAmount)));
        // The tip string takes the pay-type text as its argument, while the amount goes into the
        // separate need_to_pay_amount string.
        mTvRefundTip.setText(getString(resId, getPayTypeText(payType)));
    }

    private void showDetailRefundInfo(int resId, double refundAmount) {
        mLltDetailRefundGroup.setVisibility(View.VISIBLE);
        mTvRefundLabel.setText(getString(resId,
                PriceUtil.formatPrice(refundAmount)));
        mVwRefundBottomLine.setVisibility(View.VISIBLE);
    }

    private void showTimeAxisByStatus(OrderDataResponse orderData) {
        XXLog.d(TAG, orderData.getState());
        // Every reload starts from a fully hidden timeline and the always-present creation row, so
        // a changed status never leaves rows from the previous one.
        hideStatusView();
        showCreateOrderStatus(orderData);

        XXLog.i(TAG, "ddzt======" + orderData.getDdzt());
        switch (orderData.getDdzt()) {
            // Cancel and refund share the short two-row timeline.
            case Configuration.TRADE_CANCEL:
            case Configuration.TRADE_REFUND:
                showCancelStatusView(orderData);
                break;
            case Configuration.TRADE_WAIT_ACCEPT:
                showWaitAcceptStatusView(orderData);
                break;
            case Configuration.TRADE_WAIT_PAYMENT:
                showWaitPayStatusView(orderData);
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                showWaitSendStatusView(orderData);
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                showWaitReceiveStatusView(orderData);
                break;
            // Finished and wait-comment share the full timeline with all six steps marked.
            case Configuration.TRADE_FINISHED:
            case Configuration.TRADE_WAIT_COMMENT:
                showFinishStatusView(orderData);
            default:
                break;
        }
    }

    private void hideStatusView() {
        mRltStatusOne.setVisibility(View.GONE);
        mRltStatusTwo.setVisibility(View.GONE);
        mRltStatusThird.setVisibility(View.GONE);
        mRltStatusFour.setVisibility(View.GONE);
        mRltStatusFive.setVisibility(View.GONE);
        mRltStatusSix.setVisibility(View.GONE);
        mRltStatusThirdTip.setVisibility(View.GONE);
        mRltStatusFirstTip.setVisibility(View.GONE);
        mRltStatusFourTip.setVisibility(View.GONE);
        mVwStatusLine01.setVisibility(View.GONE);
        mVwBetweenLine01.setVisibility(View.GONE);
        mVwBetweenLine02.setVisibility(View.GONE);
        mVwBetweenLine03.setVisibility(View.GONE);
        mVwBetweenLine04.setVisibility(View.GONE);
        mVwBetweenLine05.setVisibility(View.GONE);
    }

    /**
     * Rows four to six are shown for every non-cancel status. They stay in the layout's unmarked
     * look unless the per-step methods below switch their image to the dot.
     */
    private void showNextStatusView() {
        mRltStatusFour.setVisibility(View.VISIBLE);
        mRltStatusFive.setVisibility(View.VISIBLE);
        mRltStatusSix.setVisibility(View.VISIBLE);
        mVwStatusLine01.setVisibility(View.VISIBLE);
        mVwBetweenLine03.setVisibility(View.VISIBLE);
        mVwBetweenLine04.setVisibility(View.VISIBLE);
        mVwBetweenLine05.setVisibility(View.VISIBLE);
    }

    private void showCreateOrderStatus(OrderDataResponse orderData) {
        // Presale orders get a different creation label. The time is formatted by DateUtil
        // relative to the server time from the response.
        if (orderData.getSfys() == PRESELL_ORDER) {
            mTvStatusOne.setText(getString(R.string.odp_order_status_01_02));
        } else {
            mTvStatusOne.setText(getString(R.string.odp_order_status_01_01));
        }
        mTvStatusTimeOne.setText(DateUtil.formatOrderDate(this, orderDetail
                .getServertime(), orderData.getCjsj()));
        mRltStatusOne.setVisibility(View.VISIBLE);
    }

    /**
     * Row two is labelled but not marked with the dot, because payment is still pending. Row three
     * appears only for presale orders.
     */
    private void showWaitPayStatusView(OrderDataResponse orderData) {
        mTvStatusTwo.setText(R.string.odp_order_status_02_02);
        mRltStatusTwo.setVisibility(View.VISIBLE);
        mVwBetweenLine01.setVisibility(View.VISIBLE);
        if (orderData.getSfys() == PRESELL_ORDER) {
            mRltStatusThird.setVisibility(View.VISIBLE);
            mVwBetweenLine02.setVisibility(View.VISIBLE);
        }
        mVwBetweenLine05.setVisibility(View.VISIBLE);
        showNextStatusView();
        showPayOrderTip();
    }

    /**
     * Only rows one and two remain. Row two is marked and shows the cancel-request time, and
     * mVwStatusLine02 is hidden.
     */
    private void showCancelStatusView(OrderDataResponse orderData) {
        mIvStatusImgTwo.setImageResource(R.drawable.ic_order_status_dot);
        mTvStatusTwo.setText(R.string.odp_order_status_03_02);
        mTvStatusTwo.setTextColor(getResources().getColor(R.color.order_status_dot));
        mTvStatusTimeTwo.setText(DateUtil.formatOrderDate(this,
                orderDetail.getServertime(), orderData.getSqqxsj()));
        mVwStatusLine01.setVisibility(View.VISIBLE);
        mRltStatusTwo.setVisibility(View.VISIBLE);
        mVwBetweenLine01.setVisibility(View.VISIBLE);
        mVwStatusLine02.setVisibility(View.GONE);
    }

    private void showWaitAcceptStatusView(OrderDataResponse orderData) {
        showOnLinePayStatus(orderData);
        showForecastSendStatus(orderData);
        showNextStatusView();
        showConfirmOrderTip();
    }

    private void showWaitSendStatusView(OrderDataResponse orderData) {
        showOnLinePayStatus(orderData);
        showForecastSendStatus(orderData);
        showReceiveOrderStatus(orderData);
        mVwBetweenLine05.setVisibility(View.VISIBLE);
        showNextStatusView();
        showShopReceiveTip();
    }

    private void showWaitReceiveStatusView(OrderDataResponse orderData) {
        showOnLinePayStatus(orderData);
        showForecastSendStatus(orderData);
        showReceiveOrderStatus(orderData);
        showSendGoodsStatus(orderData);
        showNextStatusView();
        showDeliverInfo(orderData);
    }

    private void showFinishStatusView(OrderDataResponse orderData) {
        showOnLinePayStatus(orderData);
        showForecastSendStatus(orderData);
        showReceiveOrderStatus(orderData);
        showSendGoodsStatus(orderData);
        showReceiveGoodsStatus(orderData);
        showNextStatusView();
        showDeliverInfo(orderData);
    }

    private void showOnLinePayStatus(OrderDataResponse orderData) {
        // Orders paid on delivery skip this row entirely, so their timeline goes from creation
        // straight to the later steps.
        if (orderData.getFkfs() != Configuration.PAY_TYPE_COD) {
            mIvStatusImgTwo.setImageResource(R.drawable.ic_order_status_dot);
            mTvStatusTwo.setText(R.string.odp_order_status_02_02);
            mTvStatusTwo.setTextColor(getResources().getColor(
                    R.color.order_status_dot));
            String payTime = orderData.getFksj();
            // A blank pay time falls back to the creation time, so the row always shows a
            // timestamp.
            if (StringUtil.isNullorBlank(payTime)) {
                payTime = orderData.getCjsj();
            }
            mTvStatusTimeTwo.setText(DateUtil.formatOrderDate(this,
                    orderDetail.getServertime(), payTime));
            mRltStatusTwo.setVisibility(View.VISIBLE);
            mVwBetweenLine01.setVisibility(View.VISIBLE);
        }
    }

    private void showForecastSendStatus(OrderDataResponse orderData) {
        // Only presale orders show row three. Its label is not set here and comes from the layout.
        if (orderData.getSfys() == PRESELL_ORDER) {
            mIvStatusImgThird.setImageResource(R.drawable.ic_order_status_dot);
            mTvStatusThird.setTextColor(getResources().getColor(
                    R.color.order_status_dot));
            mTvStatusTimeThird.setText(DateUtil.formatOrderDate(this,
                    orderDetail.getServertime(), orderData.getYjfhsj()));
            mRltStatusThird.setVisibility(View.VISIBLE);
            mVwBetweenLine02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks row four and sets its time. Its visibility comes from showNextStatusView, which every
     * caller also runs.
     */
    private void showReceiveOrderStatus(OrderDataResponse orderData) {
        mIvStatusImgFour.setImageResource(R.drawable.ic_order_status_dot);
        mTvStatusFour.setTextColor(getResources().getColor(
                R.color.order_status_dot));
        mTvStatusTimeFour.setText(DateUtil.formatOrderDate(this,
                orderDetail.getServertime(), orderData.getSdjdsj()));
    }

    private void showSendGoodsStatus(OrderDataResponse orderData) {
        mIvStatusImgFive.setImageResource(R.drawable.ic_order_status_dot);
        mTvStatusFive.setTextColor(getResources().getColor(
                R.color.order_status_dot));
        mTvStatusTimeFive.setText(DateUtil.formatOrderDate(this,
                orderDetail.getServertime(), orderData.getSdfhsj()));
    }

    private void showReceiveGoodsStatus(OrderDataResponse orderData) {
        mIvStatusImgSix.setImageResource(R.drawable.ic_order_status_dot);
        mTvStatusSix.setTextColor(getResources().getColor(
                R.color.order_status_dot));
        mTvStatusTimeSix.setText(DateUtil.formatOrderDate(this,
                orderDetail.getServertime(), orderData.getQrshsj()));
    }

    /**
     * The contact text and phone line are built from the getKdyxm and getKdydh values. The contact
     * row in onClick dials that same getKdydh number.
     */
    private void showDeliverInfo(OrderDataResponse orderData) {
        mVwBetweenLine05.setVisibility(View.GONE);

        mRltContactShopGroup.setVisibility(View.VISIBLE);
        mTvContactTips.setText(getString(R.string.food_delivering,
                orderData.getKdyxm()));
        mtvContactTel.setText(getString(R.string.deliverer_phone,
                orderData.getKdydh()));
    }

    private void confirmReceiveGoods() {
        mBtnStatusOperate.setClickable(false);
        mBtnOrderOperate.setClickable(false);
        // Same setup as cancelOrder, with the "submitting" text instead of "loading".
        dismissDialog();
        progressDialog = ProgressUtil.showProgressDialog(
                OrderDetailActivity.this, R.string.is_submitting);
        prepareRequstData();
        mQueue.add(new CustomRequest(CONFIRM_RECEIVE_GOODS_API, AuthUtil
                .convertAuth(params), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XXLog.i(TAG, response);

                    String msg = "";

                    // Parsed with the JsonUtil helpers on a Gson JsonObject instead of org.json,
                    // but it keeps the same code and msg convention.
                    JsonObject jsonObject = JsonUtil
                            .parseStringtoJSON(response);

                    int code = JsonUtil.getCode(jsonObject);
                    // On success the order is not reloaded here. The hint dialog's buttons lead
                    // either to a reload or to the comment screen, and onResume reloads on return
                    // from that screen.
                    if (JsonUtil.isReqeustSuccess(code)) {
                        StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail_confirm);
                        msg = JsonUtil
                                .getMsg(jsonObject);
                        showHintDialog(msg);
                    } else {
                        msg = JsonUtil.getMsg(jsonObject);
                        ToastUtil.showMessage(OrderDetailActivity.this, msg);
                        // On a failure code the message is shown and the order reloaded, since its
                        // state may have moved on.
                        queryOrderStatus();
                    }
                } catch (Exception e) {
                    XXLog.e(TAG, "CONFIRM_RECEIVE_GOODS_API", e);
                } finally {
                    progressDialog.dismiss();
                    mBtnStatusOperate.setClickable(true);
                    mBtnOrderOperate.setClickable(true);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                mBtnStatusOperate.setClickable(true);
                mBtnOrderOperate.setClickable(true);
                ToastUtil.showMessage(OrderDetailActivity.this,
                        R.string.tip_net_error);
                showNetErrorView();
            }
        }));
    }

    private void showHintDialog(String message) {
        // The negative slot carries the ping_jia positive label and opens the comment screen,
        // while the positive slot carries the nagetive label and reloads.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(OrderDetailActivity.this, R.layout.d_confirm_order_dialog);
        customBuilder.setCommentMessage(message);
        customBuilder.setNegativeButton(getResources().getString(R.string.ping_jia_dialog_positive),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        commentOrder();
                        dialog.dismiss();
                    }
                }).setPositiveButton(getResources().getString(R.string.ping_jia_dialog_nagetive),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        queryOrderStatus();
                        dialog.dismiss();
                    }
                });

        Dialog dialog = customBuilder.create();
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // When opened from the message center the normal back stack is used. Otherwise the main
        // screen is started with tab_index 2 and this activity finishes.
        if (isFromMessageCenter) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab_index", 2);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_order_detail);
        // Reloads every time the screen comes to the front, including on return from payment,
        // address change or comments, so changes made there show up here.
        queryOrderStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress dialog so it does not stay attached while the activity is not in
        // front.
        dismissDialog();
        StatisticsUtil.onPageEnd(this, R.string.page_title_order_detail);
    }

    private void dismissDialog() {
        // Guards against the null field before the first request and against dialogs that a
        // callback already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The filter accepts every request, so all pending calls on this queue are cancelled.
        // Volley then delivers no response or error for them once the activity stops. onResume
        // issues a fresh query; the operate buttons, which a cancelled cancel or receipt never
        // gets back, work again.
        if (mQueue != null) {
            mQueue.cancelAll(new RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        // Cancelled cancel or receipt requests never reach their callbacks, so the buttons are
        // re-enabled here instead.
        mBtnStatusOperate.setClickable(true);
        mBtnOrderOperate.setClickable(true);
    }

    @Override
    public void onPaidFailed() {
        mBtnStatusOperate.setClickable(true);
        mBtnOrderOperate.setClickable(true);
        ToastUtil.showMessage(this, R.string.pay_failure);
    }

    private void prepareRequstData() {
        // Cleared first, so each request carries only "tid".
        params.clear();
        params.put("tid", mOrderNo);
    }

    /**
     * Runs on every tab change, including those raised while the tabs are being added.
     */
    class TabChangedListener implements OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {

            // Selecting a tab that is already current leaves the TabHost as it is, so this call
            // does not cause another change callback.
            mTabHost.setCurrentTabByTag(tabId);
            updateTab(mTabHost);
            if (loadFinish) {
                loadFinish = false;
                queryOrderStatus();
            }
            // eventId 1 is sent on every change, so moving to the detail tab records the generic
            // detail event, then eventId 2, then eventId 1.
            if (tabId.equals(ORDER_DETAIL_TAB)) {
                StatisticsUtil.onEvent(OrderDetailActivity.this, R.string.dyd_event_order_detail);
                accordingToStateTrack(OrderDetailActivity.this, orderStatus, 2);
            }
            accordingToStateTrack(OrderDetailActivity.this, orderStatus, 1);
        }
    }

    @Override
    public void onPaidSuccess(String orderId) {
        mBtnStatusOperate.setClickable(true);
        mBtnOrderOperate.setClickable(true);
        ToastUtil.showMessage(this, R.string.pay_success);
    }

    /**
     * eventId: 1 status tab, 2 detail tab, 3 cancel order or call shop, 4 complaint.
     */
    public void accordingToStateTrack(Context context, int orderStatus, int eventId) {
        // A nested switch on status and then eventId. Unlisted statuses or eventIds record
        // nothing. For example, wait-send with eventId 4 records send_goods_complaint_shop, while
        // wait-accept and wait-payment have no case 4 and wait-comment has no entry at all.
        switch (orderStatus) {
            case Configuration.TRADE_WAIT_ACCEPT:
                switch (eventId) {
                    case 1:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_accept_tab1);
                        break;
                    case 2:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_accept_tab2);
                        break;
                    case 3:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_accept_cancel);
                        break;
                    default:
                        break;
                }
                break;
            case Configuration.TRADE_WAIT_PAYMENT:
                switch (eventId) {
                    case 1:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_pay_tab1);
                        break;
                    case 2:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_pay_tab2);
                        break;
                    case 3:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_wait_pay_cancel);
                        break;
                    default:
                        break;
                }
                break;
            case Configuration.TRADE_WAIT_SEND_GOODS:
                switch (eventId) {
                    case 1:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_send_goods_tab1);
                        break;
                    case 2:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_send_goods_tab2);
                        break;
                    case 3:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_send_goods_call_shop);
                        break;
                    case 4:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_send_goods_complaint_shop);
                        break;
                    default:
                        break;
                }
                break;
            case Configuration.TRADE_WAIT_RECEIVE_GOODS:
                switch (eventId) {
                    case 1:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_receive_goods_tab1);
                        break;
                    case 2:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_receive_goods_tab2);
                        break;
                    case 3:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_receive_goods_call_shop);
                        break;
                    case 4:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_receive_goods_complaint_shop);
                        break;
                    default:
                        break;
                }
                break;
            case Configuration.TRADE_FINISHED:
                switch (eventId) {
                    case 1:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_finish_tab1);
                        break;
                    case 2:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_finish_tab2);
                        break;
                    case 3:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_finish_call_shop);
                        break;
                    case 4:
                        StatisticsUtil.onEvent(context, R.string.dyd_event_order_detail_finish_complaint_shop);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads. onStop has already cancelled any pending requests.
        mQueue.stop();
    }
}
