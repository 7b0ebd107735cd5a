/*
 * Lets the user choose one of three payment methods (PAY_TYPE_ALIPAY, PAY_TYPE_WEIXIN,
 * PAY_TYPE_COD) and acts on the choice in one of two modes. When the launching intent carries a
 * "Tid" order id, a tap stores the method in mPayMethod and posts it to the change-payment API. On
 * a success code, decideWhetherGoPay then opens the order detail for COD or starts the inherited
 * online payment. Without an order id, the tap is handed back to the caller as an activity result.
 * A network failure swaps the content for an ErrorView whose reload repeats the request.
 */
package com.ralsatix.dyd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodActivity extends WithPaymentActivity implements View.OnClickListener {


    private static final String TAG = PayMethodActivity.class.getSimpleName();
    private static final String CHANGE_PAYMENT_METHOD_API = "/Order/ChangePayMent";

    private TextView mTvTitle;
    private LinearLayout mLltAlipaySelector;
    private LinearLayout mLltWeiXinSelector;
    private LinearLayout mLltCodSelector;
    private ImageView mIvAlipay;
    private ImageView mIvWeiXin;
    private ImageView mIvCod;
    private TextView mTvReturn;
    /**
     * Current method, one of Configuration's PAY_TYPE constants. It starts from the "paymode"
     * extra (Alipay when absent) and is overwritten on each tap before the server call.
     */
    private int mPayMethod;
    private RequestQueue mQueue;
    /**
     * Reused for every request. Its three keys are overwritten each time, and a fresh copy of it
     * is what gets sent.
     */
    private Map<String, Object> mParams;
    private ScrollView mContentView;
    private ErrorView mErrorView;
    private Dialog progressDialog;
    private boolean isPresellOrder;
    /**
     * Null selects result mode, where taps return the method to the caller instead of calling the
     * server.
     */
    private String mOrderId = null;
    private boolean isBackOrderList;
    /**
     * Sent as ordertype and forwarded to the payment-result screens.
     */
    private boolean isMasterOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pay_method);
        extractParameter();
        initView();
        initSelectedPay();
        mParams = new HashMap<String, Object>();
        mQueue = Volley.newRequestQueue(this);
    }

    private void extractParameter() {
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("Tid");
        mPayMethod = intent.getIntExtra("paymode", Configuration.PAY_TYPE_ALIPAY);
        isPresellOrder = intent.getBooleanExtra("isPresellOrder", false);
        isMasterOrder = intent.getBooleanExtra("isMasterOrder", false);
        isBackOrderList = intent.getBooleanExtra("backOrderList", false);
    }

    private void initView() {
        initTitileView();
        initPayTypeView();
    }

    private void showConentView() {
        mErrorView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the fields as they are now, that is, with the method last tapped.
                changePayMethod(mOrderId, mPayMethod);
            }
        });
    }

    private void initTitileView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.pm_pay_method_title));
    }

    private void initPayTypeView() {
        mContentView = (ScrollView) findViewById(R.id.sv_content_view);
        mErrorView = (ErrorView) findViewById(R.id.change_payment_error_view);
        mLltAlipaySelector = (LinearLayout) findViewById(R.id.llt_select_alipay);
        mLltWeiXinSelector = (LinearLayout) findViewById(R.id.llt_select_weixin);
        mLltCodSelector = (LinearLayout) findViewById(R.id.llt_select_cod);

        mIvAlipay = (ImageView) findViewById(R.id.iv_alipay_selected);
        mIvWeiXin = (ImageView) findViewById(R.id.iv_weixin_selected);
        mIvCod = (ImageView) findViewById(R.id.iv_cod_selected);

        mLltAlipaySelector.setOnClickListener(this);
        mLltWeiXinSelector.setOnClickListener(this);
        // Only non-presell orders make the COD row and its divider visible and clickable. For
        // presell orders the row keeps its layout state and gets no click listener here.
        if (!isPresellOrder) {
            mLltCodSelector.setOnClickListener(this);
            mLltCodSelector.setVisibility(View.VISIBLE);
            findViewById(R.id.vw_pay_type_divider_line).setVisibility(View.VISIBLE);
        }
    }

    private void initSelectedPay() {
        // Shows only the marker of the current method; an unknown value leaves the markers as the
        // layout set them.
        switch (mPayMethod) {
            case Configuration.PAY_TYPE_COD:
                mIvAlipay.setVisibility(View.GONE);
                mIvWeiXin.setVisibility(View.GONE);
                mIvCod.setVisibility(View.VISIBLE);
                break;
            case Configuration.PAY_TYPE_ALIPAY:
                mIvAlipay.setVisibility(View.VISIBLE);
                mIvWeiXin.setVisibility(View.GONE);
                mIvCod.setVisibility(View.GONE);
                break;
            case Configuration.PAY_TYPE_WEIXIN:
                mIvAlipay.setVisibility(View.GONE);
                mIvWeiXin.setVisibility(View.VISIBLE);
                mIvCod.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.llt_select_cod:
                // Each branch sets mPayMethod before calling changePayMethod, because the request
                // body is built from the fields.
                if (null != mOrderId) {
                    mPayMethod = Configuration.PAY_TYPE_COD;
                    changePayMethod(mOrderId, mPayMethod);
                } else {
                    returnResult(Configuration.PAY_TYPE_COD, R.string.ocp_pay_type_cod);
                }
                break;
            case R.id.llt_select_alipay:
                if (null != mOrderId) {
                    mPayMethod = Configuration.PAY_TYPE_ALIPAY;
                    changePayMethod(mOrderId, mPayMethod);
                } else {
                    returnResult(Configuration.PAY_TYPE_ALIPAY, R.string.ocp_pay_type_alipay);
                }
                break;
            case R.id.llt_select_weixin:
                if (null != mOrderId) {
                    mPayMethod = Configuration.PAY_TYPE_WEIXIN;
                    changePayMethod(mOrderId, mPayMethod);
                } else {
                    returnResult(Configuration.PAY_TYPE_WEIXIN, R.string.ocp_pay_type_weixin);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tid and fkfs arguments are not read. The body uses mOrderId and mPayMethod, which every
     * caller has already set to the same values.
     */
    private void changePayMethod(final String tid, final int fkfs) {
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        mParams.put("tid", mOrderId);
        mParams.put("fkfs", mPayMethod);
        // Example: isMasterOrder true sends ordertype 1, and false sends 0.
        mParams.put("ordertype", isMasterOrder ? 1 : 0);
        // AuthUtil.convertAuth works on this per-request map rather than on the shared mParams.
        Map<String, Object> data = new HashMap<String, Object>(mParams);

        AuthUtil.convertAuth(data);

        mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + CHANGE_PAYMENT_METHOD_API, data, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XXLog.i(TAG, response);
                // Any HTTP response hides a previously shown ErrorView, even when the server code
                // is a failure.
                showConentView();
                try {
                    JSONObject json = new JSONObject(response);
                    // A non-success code shows the server's msg text and leaves the screen open
                    // for another choice.
                    if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                        decideWhetherGoPay();
                    } else ToastUtil.showMessage(PayMethodActivity.this, json.getString("msg"));
                } catch (JSONException e) {
                    XXLog.e(TAG, "CHANGE_PAYMENT_METHOD_API", e);
                } finally {
                    // Dismisses the dialog both after normal handling and after a JSONException.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ToastUtil.showMessage(PayMethodActivity.this, R.string.tip_net_error);
                // The request is not retried automatically; only the ErrorView reload button
                // resends it.
                showErrorView();
            }
        }));
    }

    /**
     * Branches on mPayMethod as set by the tap that triggered the request. COD needs no online
     * payment, so that case goes straight to the order detail and finishes.
     */
    private void decideWhetherGoPay() {
        switch (mPayMethod) {
            case Configuration.PAY_TYPE_COD:
                Intent detailIntent = new Intent(this, OrderDetailActivity.class);
                detailIntent.putExtra("orderNo", mOrderId);
                startActivity(detailIntent);
                finish();
                break;
            // aliOrderPay and tencentOrderPay are inherited from WithPaymentActivity, which also
            // declares the onPaidSuccess and onPaidFailed methods overridden below.
            case Configuration.PAY_TYPE_ALIPAY:
                aliOrderPay(mOrderId, isMasterOrder);
                break;
            case Configuration.PAY_TYPE_WEIXIN:
                tencentOrderPay(mOrderId, isMasterOrder);
                break;
            default:
                break;
        }
    }

    /**
     * In result mode the caller receives "paymode" holding the PAY_TYPE constant and "paymodeText"
     * holding its label string.
     */
    private void returnResult(int payMethod, int rid) {
        Intent intent = new Intent();
        intent.putExtra("paymode", payMethod);
        intent.putExtra("paymodeText", getResources().getString(rid));
        // setResult must come before the activity finishes, or the result does not reach the
        // caller.
        setResult(Activity.RESULT_OK, intent);
        // Leaves through onBackPressed, so a "backOrderList" launch also opens the main screen
        // from here.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_select_pay_type);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen is paused. The request keeps running, and
        // its listener dismisses the dialog again when it finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        StatisticsUtil.onPageEnd(this, R.string.page_title_select_pay_type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With "backOrderList" set, the main screen is opened on tab index 2 after this one is
        // left.
        if (isBackOrderList) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab_index", 2);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPaidFailed() {
        // Gives PaymentConfirmActivity the order, the chosen method and the master flag.
        Intent intent = new Intent(this, PaymentConfirmActivity.class);
        intent.putExtra("orderNo", mOrderId);
        intent.putExtra("payType", mPayMethod);
        intent.putExtra("isMasterOrder", isMasterOrder);
        startActivity(intent);
        ToastUtil.showMessage(this, R.string.pay_failure);
        finish();
    }

    @Override
    public void onPaidSuccess(String orderId) {
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        // Uses mOrderId, not the orderId argument.
        intent.putExtra("orderNo", mOrderId);
        intent.putExtra("isMasterOrder", isMasterOrder);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate, so its dispatcher threads end with the activity.
        mQueue.stop();
    }
}
