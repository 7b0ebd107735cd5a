/*
 * Checks whether an order has been paid, once on opening and again on each check-again tap, by
 * posting the order number and order type to API_CHECK_WECHAT_ORDER_PAYMENT_STATUS. A paid answer
 * starts PaymentSuccessActivity and closes this screen. Every other outcome shows a message and
 * reveals the check-again and view-order buttons: not paid, a server code, a bad response or a
 * network error. mProgressDialog is replaced on each check and dismissed on each response and in
 * onPause.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opened after a payment attempt (extras orderNo, payType, isMasterOrder): asks the server
 * whether the order is paid and goes on to PaymentSuccessActivity if so; otherwise the user may
 * ask again, open the order, or go back.
 */
public class PaymentConfirmActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PaymentConfirmActivity.class.getSimpleName();
    /**
     * The data.fkzt value that counts as paid; any other value is shown as not paid.
     */
    private static final int PAID = 1;

    private String mOrderNo;
    private boolean isMasterOrder;

    private TextView mTvStatus;
    private View mBtnCheckAgain;
    private View mBtnViewOrder;
    private RequestQueue mQueue;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_payment_confirm);
        Intent intent = getIntent();
        mOrderNo = intent.getStringExtra("orderNo");
        isMasterOrder = intent.getBooleanExtra("isMasterOrder", false);
        // payType is only logged here. When the extra is absent, the log shows
        // Configuration.PAY_TYPE_ALIPAY.
        XXLog.i(TAG, "orderNo: " + mOrderNo + ", payType: " + intent.getIntExtra("payType", Configuration.PAY_TYPE_ALIPAY));

        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        mTvStatus = (TextView) findViewById(R.id.tv_payment_status);
        mBtnCheckAgain = findViewById(R.id.btn_check_payment_again);
        mBtnCheckAgain.setOnClickListener(this);
        mBtnViewOrder = findViewById(R.id.btn_view_order);
        mBtnViewOrder.setOnClickListener(this);

        mQueue = Volley.newRequestQueue(this);
        checkPaymentStatus();
    }

    private void checkPaymentStatus() {
        // Reset before each request, so a repeat check doesn't keep showing the last result while
        // it waits.
        mTvStatus.setText(R.string.orderpay_payment_checking);
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", mOrderNo);
        // ordertype is 1 for a master order and 0 otherwise, matching the flag passed on to the
        // success screen.
        params.put("ordertype", isMasterOrder ? 1 : 0);
        mQueue.add(new CustomRequest(API.Server.API_CHECK_WECHAT_ORDER_PAYMENT_STATUS, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.i(TAG, response);
                        // Dismissed before parsing, so a parse that throws still leaves no dialog
                        // open.
                        mProgressDialog.dismiss();
                        try {
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                // data.fkzt is the order's payment state, 1 when paid.
                                if (jsonObject.getAsJsonObject("data").get("fkzt").getAsInt() == PAID) {
                                    goToSuccess();
                                    // The return skips showNotPaid below; only a success code with
                                    // a paid state reaches this point.
                                    return;
                                }
                            } else {
                                // A non-success code goes to the shared handler and is then still
                                // reported as not paid below.
                                onHandleServerCode(code, jsonObject, API.Server.API_CHECK_WECHAT_ORDER_PAYMENT_STATUS);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, API.Server.API_CHECK_WECHAT_ORDER_PAYMENT_STATUS, e);
                        }
                        // Reached for an unpaid state, a server code and a parse failure alike.
                        showNotPaid(R.string.orderpay_payment_not_paid);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMessage(PaymentConfirmActivity.this, R.string.tip_net_error);
                        // The network error is both shown as a toast and written as the status,
                        // and the buttons allow another check.
                        showNotPaid(R.string.tip_net_error);
                    }
                }));
    }

    private void showNotPaid(int messageId) {
        mTvStatus.setText(messageId);
        // The buttons stay visible once shown; a repeat check only changes the status text.
        mBtnCheckAgain.setVisibility(View.VISIBLE);
        mBtnViewOrder.setVisibility(View.VISIBLE);
    }

    private void goToSuccess() {
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.putExtra("orderNo", mOrderNo);
        intent.putExtra("isMasterOrder", isMasterOrder);
        startActivity(intent);
        // Closed so that going back from the success screen doesn't land here again.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_check_payment_again:
                checkPaymentStatus();
                break;
            case R.id.btn_view_order:
                // Builds the order view intent with PaymentSuccessActivity's helper and closes
                // this screen as well.
                startActivity(PaymentSuccessActivity.viewOrderIntent(this, mOrderNo, isMasterOrder));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog when the screen is left before a response arrives; the response
        // handlers dismiss it again when they run.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
