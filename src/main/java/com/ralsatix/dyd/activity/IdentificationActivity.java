/*
 * Lets the logged-in member set a six-digit wallet password after proving control of their stored
 * phone number with an SMS code. The get-code button asks the server to text a code to that phone.
 * The submit button checks the three inputs locally and then posts the code and password together.
 * Both requests share one Volley queue and the progressDialog field, and each disables its own
 * button until a response or error arrives. On success the member's flag is set, saved to
 * preferences, and this screen is replaced by PasswordProtectionActivity.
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
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份验证：短信验证码验证登录手机后设置钱包密码，接着设置密保问题
 */
public class IdentificationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = IdentificationActivity.class.getSimpleName();

    private static final String SEND_VALIDATE_CODE_API = "/User/GetCustomerLoginSMS";

    private static final String SET_WALLET_PASSWORD_API = "/Wallet/FSetWalletPass";

    /**
     * Builds the regex in checkInput, so 6 gives "\\d{6}": "123456" passes, while "12345" and
     * "12a456" fail.
     */
    private static final int WALLET_PASSWORD_LENGTH = 6;

    private EditText mEtCode;

    private EditText mEtPassword;

    private EditText mEtPasswordConfirm;

    private Button mBtnGetCode;

    private Button mBtnSubmit;

    /**
     * Reassigned by each request just before it is queued, and dismissed by that request's
     * callbacks.
     */
    private Dialog progressDialog;

    private RequestQueue mQueue;

    private Member mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_identification);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.wallet_identification_title);
        // Loaded once here. Its phone number is shown on screen and sent by sendValidateCode, and
        // setWalletPassword updates and re-saves this same object.
        mMember = PreferenceUtil.getMemberInfo();
        ((TextView) findViewById(R.id.tv_identification_phone)).setText(
                getString(R.string.wallet_identification_phone, mMember.getPhoneNumber()));
        mEtCode = (EditText) findViewById(R.id.et_identification_code);
        mEtPassword = (EditText) findViewById(R.id.et_identification_password);
        mEtPasswordConfirm = (EditText) findViewById(R.id.et_identification_password_confirm);
        mBtnGetCode = (Button) findViewById(R.id.btn_identification_get_code);
        mBtnGetCode.setOnClickListener(this);
        mBtnSubmit = (Button) findViewById(R.id.btn_identification_submit);
        mBtnSubmit.setOnClickListener(this);
        // Owned by this activity and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_identification_get_code:
                sendValidateCode();
                break;
            case R.id.btn_identification_submit:
                // A request is sent only when every check passes; on failure checkInput has
                // already shown the reason.
                if (checkInput()) {
                    setWalletPassword();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tests run in order and stop at the first failure, so only one toast appears: blank code,
     * then password format, then mismatch with the confirmation. The code is trimmed before the
     * blank test, but the password is not, so " 123456" fails the digit pattern.
     */
    private boolean checkInput() {
        String password = mEtPassword.getText().toString();
        boolean result = false;
        if (StringUtil.isNullorBlank(mEtCode.getText().toString().trim())) {
            ToastUtil.showMessage(this, R.string.validate_code_is_empty);
        } else if (!password.matches("\\d{" + WALLET_PASSWORD_LENGTH + "}")) {
            ToastUtil.showMessage(this, R.string.wallet_identification_pass_invalid);
        } else if (!password.equals(mEtPasswordConfirm.getText().toString())) {
            ToastUtil.showMessage(this, R.string.wallet_identification_pass_differ);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 向登录手机发送短信验证码
     */
    private void sendValidateCode() {
        // Blocks a second SMS request while one is pending; the finally block or the error
        // listener turns it back on.
        mBtnGetCode.setClickable(false);
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.send_validate_code);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mMember.getPhoneNumber());
        params.put("type", 1);
        params.put("call", 0);
        params.put("imei", DydApplication.sPushClientId);
        // The parameters go through AuthUtil.convertAuth before being sent to the relative API
        // path.
        mQueue.add(new CustomRequest(SEND_VALIDATE_CODE_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                ToastUtil.showMessage(mContext, R.string.send_validate_code_success);
                            } else {
                                // Server-side failure codes are passed to the base activity's
                                // handler along with the API path.
                                onHandleServerCode(code, jsonObject, SEND_VALIDATE_CODE_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "SEND_VALIDATE_CODE_API", e);
                        } finally {
                            // Runs even when parsing throws, so the dialog never stays open and
                            // the button is always re-enabled after a response.
                            progressDialog.dismiss();
                            mBtnGetCode.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        mBtnGetCode.setClickable(true);
                        ToastUtil.showMessage(mContext, R.string.tip_net_error);
                    }
                }));
    }

    /**
     * 验证码正确时服务端保存钱包密码；成功后去设置密保问题
     */
    private void setWalletPassword() {
        mBtnSubmit.setClickable(false);
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.wallet_identification_setting);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("yzm", mEtCode.getText().toString().trim());
        // The code is trimmed here in the same way checkInput trimmed it, and the password is sent
        // exactly as it was validated.
        params.put("qbmm", mEtPassword.getText().toString());
        mQueue.add(new CustomRequest(SET_WALLET_PASSWORD_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                ToastUtil.showMessage(mContext, R.string.wallet_identification_success);
                                // The flag is set and saved before navigating, so later screens
                                // that read the member from PreferenceUtil see the wallet password
                                // as set.
                                mMember.setIsSetWalletPassword(1);
                                PreferenceUtil.saveMemberInfo(mMember);
                                startActivity(new Intent(mContext, PasswordProtectionActivity.class));
                                // Removes this screen, so pressing back from the
                                // password-protection screen does not return here.
                                finish();
                            } else {
                                onHandleServerCode(code, jsonObject, SET_WALLET_PASSWORD_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "SET_WALLET_PASSWORD_API", e);
                        } finally {
                            progressDialog.dismiss();
                            mBtnSubmit.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        mBtnSubmit.setClickable(true);
                        ToastUtil.showMessage(mContext, R.string.tip_net_error);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that newRequestQueue started in onCreate.
        mQueue.stop();
    }
}
