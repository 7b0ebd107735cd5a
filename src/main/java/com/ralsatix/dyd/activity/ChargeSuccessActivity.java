/*
 * Shows the wallet balance after a top-up and, when the wallet password check does not report
 * success, reveals the footer layout. Each onResume opens a loading dialog, sets mReqCount to the
 * number of requests it is about to queue, and then sends them. Every reply or error calls
 * checkFinish, which closes the dialog once the count reaches zero. The member record read from
 * PreferenceUtil decides whether the password check is sent, and a successful check is saved back
 * to it. onPause cancels pending requests and closes the dialog, so each resume starts a fresh
 * round.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CancelAllRequestFilter;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 充值成功后界面
 */
public class ChargeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChargeSuccessActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    private Button mBtnGoShopping;

    private Button mBtnSetPassword;

    private RequestQueue mQueue;

    private LinearLayout mLlChargeSuccessFoot;

    private static final String JUDGE_SET_PASSWORD_API_PATH = "/Wallet/FJudgeIsSetWalletPass";

    private TextView mTvReturn;

    private TextView mTvTitle;

    /**
     * Replaced in initGoShoppingView by the member stored in preferences; its wallet-password flag
     * decides in onResume whether the password check runs.
     */
    private Member mMember = new Member();

    // 记录未完成的请求个数
    private final AtomicInteger mReqCount = new AtomicInteger(0);

    private TextView mTvWalletBalance;

    private static final String GET_WALLET_BALANCE_API_PATH = "/Wallet/FGetWalletbalance";

    /**
     * Last code returned by the password check; on success it is also stored as the member's
     * wallet-password flag.
     */
    private int mSetPasswordCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_charge_success);

        initView();

        mQueue = Volley.newRequestQueue(this);

    }


    @Override
    protected void onResume() {
        // The dialog is cancelable, so the user can dismiss it before the requests finish.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.londing_view), false, true);
        // The count must equal the number of requests queued below: 1 for the balance alone, or 2
        // when the flag is not 1 and the password check is sent as well. With 2, the first reply
        // leaves 1 and the dialog stays open; the second brings it to 0 and closes it.
        mReqCount.set(1);

        if (mMember.getIsSetWalletPassword() != 1) {
            mReqCount.set(2);
            judgeWalletPassword();
        }

        getWalletBalance();
        super.onResume();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        initTitleView();
        initGoShoppingView();
        initSetPasswordView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.charge_promotion));

    }


    /**
     * 初始化购物视图
     */
    private void initGoShoppingView() {
        mBtnGoShopping = (Button) findViewById(R.id.btn_go_shopping);
        mBtnGoShopping.setOnClickListener(this);
        mLlChargeSuccessFoot = (LinearLayout) findViewById(R.id.ll_charge_success_foot);

        // Read here, before onResume runs, because onResume is where the flag is checked.
        mMember = PreferenceUtil.getMemberInfo();

        // 钱包余额
        mTvWalletBalance = (TextView) this.findViewById(R.id.tv_vallet_balance);

    }


    /**
     * 初始化设置密码视图
     */
    private void initSetPasswordView() {
        mBtnSetPassword = (Button) findViewById(R.id.btn_set_password);
        mBtnSetPassword.setOnClickListener(this);
    }

    /**
     * 判断钱包密码
     */
    private void judgeWalletPassword() {
        mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
                + JUDGE_SET_PASSWORD_API_PATH, AuthUtil.convertAuth(null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // Counted down before parsing, so a reply that fails to parse still
                            // lets the dialog close.
                            checkFinish();
                            XXLog.i(TAG, response);
                            JSONObject json = new JSONObject(response);

                            mSetPasswordCode = json.getInt("code");
                            XXLog.i( "mSetPasswordCode:",String.valueOf(mSetPasswordCode)) ;

                            // On success the code itself is saved as the member's flag and
                            // persisted, and onResume compares that flag with 1 on later visits;
                            // any other code shows the footer layout.
                            if (mSetPasswordCode == ErrCode.ERR_SERVER_SUCCESS) {
                                mMember.setIsSetWalletPassword(mSetPasswordCode);
                                PreferenceUtil.saveMemberInfo(mMember);
                            } else {

                                mLlChargeSuccessFoot.setVisibility(View.VISIBLE);
                            }


                        } catch (Exception e) {
                            XXLog.e(TAG, "JUDGE_SET_PASSWORD_API_PATH", e);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkFinish();
                        // A failed request still counts down, so the dialog does not wait for it.
                        ToastUtil.showMessage(mContext,
                                getString(R.string.cannot_connect_network));
                    }
                }));

    }

    /**
     * 获取钱包余额
     */
    private void getWalletBalance() {
        mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
                + GET_WALLET_BALANCE_API_PATH, AuthUtil.convertAuth(null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            checkFinish();
                            XXLog.i(TAG, response);
                            JSONObject json = new JSONObject(response);
                            int resultCode = json.getInt("code");
                            if (resultCode == ErrCode.ERR_SERVER_SUCCESS) {
                                String walletBalance = getString(R.string.ch_wallet_balance);
                                // The reply's data field is inserted, as text, into the
                                // ch_wallet_balance format string.
                                walletBalance = String.format(walletBalance, json.getString("data"));

                                mTvWalletBalance.setText(walletBalance);

                            } else {

                                // A code other than success shows the server's msg in a dialog
                                // with a single confirm button.
                                showDialog(json.getString("msg"));
                            }

                        } catch (Exception e) {
                            XXLog.e(TAG, "GET_WALLET_BALANCE_API_PATH", e);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkFinish();
                        ToastUtil.showMessage(mContext,
                                getString(R.string.cannot_connect_network));
                    }
                }));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // 标题返回
            case R.id.tv_common_title_back:
                onBackPressed();
                break;

            case R.id.btn_go_shopping:
                Intent intent = new Intent(ChargeSuccessActivity.this, MainActivity.class);
                intent.putExtra("tab_index", 0);
                // finish is not called, so this page stays underneath MainActivity.
                startActivity(intent);
                break;

            case R.id.btn_set_password:
                Intent passwordIntent = new Intent(ChargeSuccessActivity.this, IdentificationActivity.class);
                startActivity(passwordIntent);
                break;
            default:
                break;
        }
    }

    private void showDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(ChargeSuccessActivity.this).setTitle(
                R.string.dialog_title)
                .setMessage(msg)
                .setNegativeButton(R.string.dialog_confirm_button, null).create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void checkFinish() {
        // Called once for each finished request; with decrementAndGet, only the call that brings
        // the count to zero closes the dialog.
        if (mReqCount.decrementAndGet() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume asks again and counts afresh, so replies still on their way are dropped.
        mQueue.cancelAll(new CancelAllRequestFilter());
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the activity is destroyed.
        mQueue.stop();
    }
}
