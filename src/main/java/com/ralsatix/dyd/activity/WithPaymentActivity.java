/*
 * Gives subclasses four ways to pay. The Alipay ones post the id to a server endpoint through a
 * per-activity Volley queue, pass the returned order string to PayTask on a worker thread, and
 * call onPaidSuccess or onPaidFailed on the main thread. The WeChat ones only start the pay
 * activity with tid and is_order extras, plus isMasterOrder for orders. onCreate must have run
 * before any Alipay call, since the queue is made there; the queue is stopped in onDestroy.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.func.Payable;
import com.ralsatix.dyd.net.response.AlipayResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.pay.ali.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens that pay an order or a wallet charge. Alipay answers here, through
 * onPaidSuccess / onPaidFailed; WeChat is handed to WXPayEntryActivity, which goes on by itself.
 */
public abstract class WithPaymentActivity extends BaseActivity implements Payable {

    private static final String TAG = WithPaymentActivity.class.getSimpleName();

    /**
     * Orders and wallet charges use different endpoints but share the same request and result
     * handling.
     */
    private static final String ALI_ORDER_PAY_API = "/Alipay/GetAliPayData";
    private static final String ALI_CHARGE_PAY_API = "/Alipay/GetAliPayDataPocket";
    private static final String ALI_PAY_SUCCESS = "9000";

    private RequestQueue mPayQueue;
    /**
     * Holds the progress dialog of the current Alipay request; the response and error paths both
     * dismiss it first.
     */
    private Dialog mPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayQueue = Volley.newRequestQueue(this);
    }

    protected void aliOrderPay(String id, boolean isMasterOrder) {
        aliPay(ALI_ORDER_PAY_API, id, isMasterOrder);
    }

    protected void aliCharge(String id) {
        // A charge is never a master order, so no ordertype parameter is sent for it.
        aliPay(ALI_CHARGE_PAY_API, id, false);
    }

    protected void tencentOrderPay(String id, boolean isMasterOrder) {
        Intent intent = PublicUtil.getWechatPayActivityIntent(this);
        intent.putExtra("tid", id);
        intent.putExtra("is_order", true);
        intent.putExtra("isMasterOrder", isMasterOrder);
        startActivity(intent);
    }

    protected void tencentCharge(String id) {
        Intent intent = PublicUtil.getWechatPayActivityIntent(this);
        intent.putExtra("tid", id);
        intent.putExtra("is_order", false);
        startActivity(intent);
    }

    /**
     * Asks the server for the Alipay order string, then lets PayTask pay it off the main thread
     * (it blocks until Alipay is done) and reports the result back on the main thread.
     */
    private void aliPay(final String api, final String id, boolean isMasterOrder) {
        mPayDialog = ProgressUtil.showProgressDialog(this, 0, R.string.is_loading);
        Map<String, Object> params = new HashMap<>();
        params.put("tid", id);
        params.put("divicetype", "android");
        // ordertype is sent only for master orders; a single order's request leaves the key out.
        if (isMasterOrder) {
            params.put("ordertype", "1");
        }
        mPayQueue.add(new CustomRequest(api, AuthUtil.convertAuth(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XXLog.i(TAG, api + ":: " + response);
                // The dialog is dismissed before parsing, so it closes on every outcome, including
                // a malformed body that throws.
                mPayDialog.dismiss();
                try {
                    JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                    int code = JsonUtil.getCode(jsonObject);
                    if (code == ErrCode.ERR_SERVER_SUCCESS) {
                        // The success path returns here, so onPaidFailed below runs only when the
                        // code is not success or parsing threw.
                        startAliPayTask(JsonUtil.fromJson(response, AlipayResponse.class).getData(), id);
                        return;
                    }
                    // A non-success code is passed to onHandleServerCode with the parsed object
                    // and the endpoint, and it still counts as a failed payment.
                    onHandleServerCode(code, jsonObject, api);
                } catch (Exception e) {
                    XXLog.e(TAG, api, e);
                    ToastUtil.showMessage(WithPaymentActivity.this, R.string.pay_result_server_busy);
                }
                onPaidFailed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XXLog.e(TAG, api, error);
                mPayDialog.dismiss();
                ToastUtil.showMessage(WithPaymentActivity.this, R.string.tip_net_error);
                onPaidFailed();
            }
        }));
    }

    private void startAliPayTask(final String orderInfo, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rawResult = new PayTask(WithPaymentActivity.this).pay(orderInfo);
                XXLog.i(TAG, "AliPay:: " + rawResult);
                // Result splits the raw string so its status can be compared; sResultStatus is
                // looked up only for the failure log.
                final Result payResult = new Result(rawResult);
                payResult.parseResult();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 9000 is paid; any other status is a failure.
                        if (ALI_PAY_SUCCESS.equals(payResult.getResultStatus())) {
                            onPaidSuccess(id);
                        } else {
                            XXLog.i(TAG, "AliPay failed: " + Result.sResultStatus.get(payResult.getResultStatus()));
                            onPaidFailed();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so no further request is sent for an activity
        // that is gone.
        mPayQueue.stop();
    }
}
