/*
 * Shows the member's wallet balance and opens the charge or promotion screens. The balance is
 * reloaded from GET_WALLET_BALANCE_API_PATH each time the screen comes to the front. The
 * response's data value is kept as a number for the charge screen and shown in its text form in
 * the balance label. Other server codes go to onHandleServerCode, and network errors go to a
 * toast. The Volley queue is made in onCreate and stopped in onDestroy.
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
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

/**
 * 我的余额：钱包余额，去充值
 */
public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyBalanceActivity.class.getSimpleName();

    private static final String GET_WALLET_BALANCE_API_PATH = "/Wallet/FGetWalletbalance";

    private TextView mTvBalance;

    private Dialog progressDialog;

    private RequestQueue mQueue;

    // handed to the charge screen, which shows it plus the charged amount after paying
    private double mCurrentBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_balance);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.wallet_my_balance_title);
        mTvBalance = (TextView) findViewById(R.id.tv_my_balance_amount);
        findViewById(R.id.btn_my_balance_charge).setOnClickListener(this);
        findViewById(R.id.rl_my_balance_promotion).setOnClickListener(this);
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloaded on each return, so a charge shows up
        getWalletBalance();
    }

    private void getWalletBalance() {
        // A new dialog is shown on every resume. The success, server-code, parse-failure and
        // network-error paths all dismiss it.
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        // The request carries no parameters of its own: convertAuth is given null.
        mQueue.add(new CustomRequest(GET_WALLET_BALANCE_API_PATH, AuthUtil.convertAuth(null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                // Read before the label is set, so if data is missing or not a
                                // number, the exception skips both steps. The previous balance
                                // then stays, which is 0 before any successful load.
                                mCurrentBalance = jsonObject.get("data").getAsDouble();
                                // The label shows the server's own text for data, not the parsed
                                // double, so its formatting is kept as sent; for example, 12.50
                                // stays 12.50 rather than becoming 12.5.
                                mTvBalance.setText(getString(R.string.ch_wallet_balance,
                                        jsonObject.get("data").getAsString()));
                            } else {
                                onHandleServerCode(code, jsonObject, GET_WALLET_BALANCE_API_PATH);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "GET_WALLET_BALANCE_API_PATH", e);
                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtil.showMessage(mContext, R.string.tip_net_error);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_my_balance_charge:
                Intent intent = new Intent(this, ChargeWalletActivity.class);
                // Passes the last loaded value, or 0 if no load has succeeded yet.
                intent.putExtra("currentBalance", mCurrentBalance);
                startActivity(intent);
                break;
            case R.id.rl_my_balance_promotion:
                startActivity(new Intent(this, ChargePromotionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate once the screen is gone.
        mQueue.stop();
    }
}
