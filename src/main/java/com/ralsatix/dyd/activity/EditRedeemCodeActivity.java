/*
 * Redeems a coupon code typed by the user. A non-blank trimmed code is posted as dhm to
 * REDEEM_COUPON_API through a request queue that this screen creates in onCreate and stops in
 * onDestroy. While the request runs, the submit button is unclickable and a progress dialog shows;
 * both are restored on every reply or error. On success the coupon list screen opens and this one
 * closes.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入兑换码兑换优惠券
 */
public class EditRedeemCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditRedeemCodeActivity.class.getSimpleName();

    private static final String REDEEM_COUPON_API = "/Coupons/FRedeemCoupon";

    private EditText mEtRedeemCode;

    private Button mBtnSubmit;

    private Dialog progressDialog;

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_redeem_code);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.wallet_redeem_coupon);
        mEtRedeemCode = (EditText) findViewById(R.id.et_redeem_code);
        mBtnSubmit = (Button) findViewById(R.id.btn_redeem_code_submit);
        mBtnSubmit.setOnClickListener(this);
        // This screen uses its own queue rather than DydApplication.getRequestQueue(), and
        // onDestroy stops it.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_redeem_code_submit:
                String code = mEtRedeemCode.getText().toString().trim();
                // Blank or whitespace-only input shows the hint text as a toast, and nothing is
                // sent.
                if (StringUtil.isNullorBlank(code)) {
                    ToastUtil.showMessage(this, R.string.wallet_redeem_code_hint);
                } else {
                    redeemCode(code);
                }
                break;
            default:
                break;
        }
    }

    private void redeemCode(String code) {
        // Blocks repeat taps until the reply or error listener makes the button clickable again.
        mBtnSubmit.setClickable(false);
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_submitting);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dhm", code);
        mQueue.add(new CustomRequest(REDEEM_COUPON_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                ToastUtil.showMessage(mContext, R.string.wallet_redeem_success);
                                // the coupon list closed itself when this page opened: show it
                                // again with the new coupon
                                startActivity(new Intent(mContext, CashCouponActivity.class));
                                finish();
                            } else {
                                // A failure code goes to onHandleServerCode, and the screen stays
                                // open so the code can be corrected.
                                onHandleServerCode(code, jsonObject, REDEEM_COUPON_API);
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed is only logged; the finally block
                            // still closes the dialog and restores the button.
                            XXLog.e(TAG, "REDEEM_COUPON_API", e);
                        } finally {
                            progressDialog.dismiss();
                            mBtnSubmit.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error restores the same state as the finally block, then shows
                        // the network toast.
                        progressDialog.dismiss();
                        mBtnSubmit.setClickable(true);
                        ToastUtil.showMessage(mContext, R.string.tip_net_error);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are no longer processed
        // once the screen is gone.
        mQueue.stop();
    }
}
