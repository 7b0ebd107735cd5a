/*
 * Lists the user's coupons and, when opened with isCreateOrder from an order page, lets one be
 * picked and handed back as the activity result. onCreate reads the intent extras that choose the
 * mode, builds the views and creates a Volley queue. onResume then loads the list each time the
 * page shows, and onStop cancels whatever is still pending. Replies are parsed into
 * mCashCouponList, which the adapter and the ListView share, and the coupon whose code matches the
 * passed-in couponNo starts out selected. Picking a coupon, or pressing back, writes the chosen
 * coupon into the result intent through onBackPressed before the page closes.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.CashCouponAdapter;
import com.ralsatix.dyd.applicationclass.CashCoupon;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 代金券
 */
public class CashCouponActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CashCouponActivity.class.getSimpleName();

    private TextView mTvReturn;

    private TextView mTvTitle;

    // 兑换码入口
    private RelativeLayout mRlRedeemCode;

    /**
     * Shown when a load starts, and closed by the reply, by the error callback or by onStop.
     */
    private Dialog progressDialog;

    private RequestQueue mQueue;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<CashCoupon> mCashCouponList = new ArrayList<CashCoupon>();

    /**
     * Request fields kept between loads; each load puts its key again and sends a copy of the
     * whole map.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    private ListView mLvCashCoupons;

    private View mHeaderView;

    private View mEmptyView;

    private CashCouponAdapter mCashCouponAdapter;

    //当前选中的优惠券
    private CashCoupon mSelectedCashCoupon;

    //是否是确认订单页面进来的
    private boolean isCreateOrder;

    //已选中优惠券的编号
    private String selectedCouponNO;

    //实付款
    private double mRealPayAmount;

    //网络连接失败view
    private ErrorView mErrorView;

    /**
     * Values of getZt() that the click handler tells apart; a coupon with any other value does
     * nothing when tapped.
     */
    private static final int COUPON_VALID = 0;
    private static final int COUPON_USED = 1;
    private static final int COUPON_LOCKED = 2;
    /**
     * Sent as typeValue when the list is loaded outside order mode.
     */
    private static final int SELECTED_ALL_COUPONS = 1;
    private static final int ONLY_SELECTED_VALID_COUPONS = 0;
    /**
     * Shop id from the intent, sent as shzh in order mode only.
     */
    private String shopId;
    /**
     * Relative paths handed to CustomRequest: the first loads the user's coupon list, the second
     * the coupons usable for an order at shopId.
     */
    private static final String CASH_COUPON_LIST_API = "/Coupons/fGetCouponsForUser";
    private static final String COUPON_LIST_FOR_ORDER_API = "/Coupons/GetCouponsToUseForShop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cash_coupon);
        Intent intent = getIntent();
        // Missing extras give: not order mode, no preselected code, an amount of 0 and a null shop
        // id. With an amount of 0, changeCoupon refuses any coupon of a type other than "0" whose
        // start amount is above 0.
        isCreateOrder = intent.getBooleanExtra("isCreateOrder", false);
        selectedCouponNO = intent.getStringExtra("couponNo");
        mRealPayAmount = intent.getDoubleExtra("orderAmount", 0d);
        shopId = intent.getStringExtra("shopId");
        initViews();
        // The queue is created here, before onResume, which is the first place that adds requests
        // to it.
        mQueue = Volley.newRequestQueue(this);
    }

    private void initViews() {
        initTitleView();
        initListViews();
        initNetworkFailedView();
        // Only order mode gets the item click listener, so outside it tapping a coupon does
        // nothing; the redeem-code entry is hidden here as well as in initTitleView.
        if (isCreateOrder) {
            mRlRedeemCode.setVisibility(View.GONE);
            initListViewAction();
        }
    }

    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.cp_coupon_title));

        mRlRedeemCode = (RelativeLayout) findViewById(R.id.rl_cash_coupon_redeem_code);
        // The redeem-code entry is hidden when the application's redeem flag is "0" or when the
        // page was opened for an order.
        if ("0".equals(DydApplication.getRedeemCoupon()) || isCreateOrder) {
            mRlRedeemCode.setVisibility(View.GONE);
        }
        mRlRedeemCode.setOnClickListener(this);
    }

    private void initListViews() {
        mEmptyView = findViewById(R.id.tv_cash_coupon_empty);
        mLvCashCoupons = (ListView) findViewById(R.id.lv_coupon_cash_coupon);
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.item_coupon_cash_coupon_foot, null);
        mCashCouponAdapter = new CashCouponAdapter(this, mCashCouponList, isCreateOrder);
        // The header takes position 0 and its item is null, which the click handler skips; the
        // empty view is shown while the adapter has no rows.
        mLvCashCoupons.addHeaderView(mHeaderView);
        mLvCashCoupons.setEmptyView(mEmptyView);
        mLvCashCoupons.setAdapter(mCashCouponAdapter);
    }

    private void initNetworkFailedView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_coupon_error_view);
    }

    /**
     * 在API响应失败时显示该View
     */
    private void showNetErrorView() {
        // Swaps the list for the network error view; its reload button brings the list back and
        // loads again.
        mErrorView.setVisibility(View.VISIBLE);
        mLvCashCoupons.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContentView();
                searchCashCouponList();
            }
        });
    }

    private void showContentView() {
        mLvCashCoupons.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void initListViewAction() {
        mLvCashCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header, so position 0 yields the header's null item
                // and the tap is ignored.
                if (parent.getItemAtPosition(position) != null) {
                    CashCoupon coupon = (CashCoupon) parent.getItemAtPosition(position);
                    if (coupon != null) {
                        XXLog.i(TAG, "selected address: " + coupon.toString());
                        switch (coupon.getZt()) {
                            case COUPON_VALID:
                                // A valid status is not enough on its own: an expired coupon is
                                // refused too.
                                if (coupon.isExpire()) {
                                    ToastUtil.showMessage(CashCouponActivity.this,
                                            R.string.can_not_select_expired_coupon);
                                } else {
                                    //可以选择
                                    changeCoupon(coupon);
                                }
                                break;
                            case COUPON_USED:
                                ToastUtil.showMessage(CashCouponActivity.this,
                                        R.string.can_not_select_used_coupon);
                                break;
                            case COUPON_LOCKED:
                                ToastUtil.showMessage(CashCouponActivity.this,
                                        R.string.can_not_select_locked_coupon);
                                break;
                        }

                    }
                }
            }
        });
    }

    private void changeCoupon(CashCoupon coupon) {
        // qyje is the coupon's start amount. For a type other than "0" with qyje 50, an order of
        // 30 shows the toast with 50 and changes nothing, while an order of 60 takes the coupon.
        double meetAmount = coupon.getQyje();
        //现金券 && 实付款未达到起用金额
        if (!"0".equals(coupon.getType()) && mRealPayAmount < meetAmount) {
            ToastUtil.showMessage(this, getString(R.string.cash_coupon_apply_amount_use_tip,
                    meetAmount));
        } else {
            // Tapping the coupon that is already selected clears it, and the result then carries
            // isSelected false for it.
            if (coupon.isSelected()) {
                coupon.setSelected(false);
            } else {
                coupon.setSelected(true);
            }
            mSelectedCashCoupon = coupon;
            // A type "0" coupon is stored with a start amount of 0.
            if ("0".equals(coupon.getType())) {
                mSelectedCashCoupon.setQyje(0);
            } else {
                mSelectedCashCoupon.setQyje(meetAmount);
            }
            // onBackPressed writes the result intent from mSelectedCashCoupon and then closes the
            // page.
            onBackPressed();
        }
    }

    /**
     * Builds a result only when a coupon was chosen here or preselected in extractCashCoupon;
     * otherwise no result is set before the page closes. meetAmount is 0 for type "0" and the
     * start amount for every other type.
     */
    private void intentToOrderConfirmAct() {
        if (mSelectedCashCoupon != null) {
            Intent intent = new Intent();
            intent.putExtra("couponNo", mSelectedCashCoupon.getCashCouponCode());
            intent.putExtra("couponAmount", mSelectedCashCoupon.getAmount());
            //代金券
            if ("0".equals(mSelectedCashCoupon.getType())) {
                intent.putExtra("meetAmount", 0d);
            } else {
                intent.putExtra("meetAmount", mSelectedCashCoupon.getQyje());
            }
            intent.putExtra("isSelected", mSelectedCashCoupon.isSelected());
            setResult(RESULT_OK, intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_cash_coupon);
        // Loading here refreshes the list whenever the page comes back to the front, including
        // after onStop cancelled a load.
        searchCashCouponList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this, R.string.page_title_cash_coupon);
    }

    /**
     * 做网络请求
     */
    private void searchCashCouponList() {
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        // The mode decides both the key and the API; because params is reused, a key put once
        // stays for later loads.
        if (isCreateOrder) {
            params.put("shzh", shopId);
        } else {
            params.put("typeValue", SELECTED_ALL_COUPONS);
        }
        // convertAuth receives a copy, so any change it makes stays out of params.
        Map<String, Object> data = new HashMap<String, Object>(params);
        AuthUtil.convertAuth(data);
        mQueue.add(new CustomRequest(
                isCreateOrder ? COUPON_LIST_FOR_ORDER_API : CASH_COUPON_LIST_API, data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.i(TAG, response);
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                            int code = JsonUtil.getCode(jsonObject);
                            // Only a success rebuilds the list and notifies the adapter; a success
                            // without a data array keeps the previous rows.
                            if (JsonUtil.isReqeustSuccess(code)) {
                                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                if (jsonArray != null) {
                                    extractCashCoupon(jsonArray);
                                }
                                mCashCouponAdapter.notifyDataSetChanged();
                            }
                            // Called for every reply that parses, successful or not, with the path
                            // that was requested.
                            onHandleServerCode(code, jsonObject,
                                    isCreateOrder ? COUPON_LIST_FOR_ORDER_API : CASH_COUPON_LIST_API);
                        } catch (Exception e) {
                            // A reply that fails to parse is only logged; the finally block still
                            // closes the dialog.
                            XXLog.e(TAG, e.getMessage());
                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtil.showMessage(CashCouponActivity.this, R.string.tip_net_error);
                        // The list stays hidden until the reload button is tapped.
                        showNetErrorView();
                    }
                }));
    }

    /**
     * 解析代金券列表
     * 
     * @param couponList
     * @throws JSONException
     */
    private void extractCashCoupon(JsonArray couponList) throws JSONException {
        // Cleared first so that repeated loads from onResume do not duplicate rows.
        mCashCouponList.clear();
        if (couponList != null) {
            Type type = new TypeToken<List<CashCoupon>>() {
            }.getType();
            List<CashCoupon> list = JsonUtil.parseJson2Model(couponList, type);

            for (int i = 0; i < list.size(); i++) {
                CashCoupon coupon = list.get(i);
                // Only in order mode, and only for a non-blank passed-in code, is the matching
                // coupon marked selected and remembered as the current choice; every other coupon
                // is set unselected.
                if (isCreateOrder && !StringUtil.isNullorBlank(selectedCouponNO)
                        && selectedCouponNO.equals(coupon.getCashCouponCode())) {
                    coupon.setSelected(true);
                    mSelectedCashCoupon = coupon;
                } else {
                    coupon.setSelected(false);
                }
                mCashCouponList.add(coupon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 标题栏返回按钮
            case R.id.tv_common_title_back:
                onBackPressed();
                finish();
                break;
            case R.id.rl_cash_coupon_redeem_code:
                // This page is closed when the redeem-code page opens, rather than being left
                // underneath it.
                Intent intent = new Intent(this, EditRedeemCodeActivity.class);
                startActivity(intent);
                finish();
                StatisticsUtil.onEvent(this, R.string.dyd_event_cash_coupon_click_redeem_code);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 代金券返回到结算页
        intentToOrderConfirmAct();
        // The result must be set before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            // The filter accepts every request, so no pending reply reaches the views once the
            // page is stopped; nor does it close the loading dialog, which is closed here
            // (onResume loads again).
            mQueue.cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Stores the application's last server time as the moment this coupon page was last left.
        PreferenceUtil.saveLastCouponPageEnterIn(DydApplication.getsLastServerTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads; the queue is not used after this.
        mQueue.stop();
    }
}
