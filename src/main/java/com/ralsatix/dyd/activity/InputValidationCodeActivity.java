/*
 * Runs the phone-number login or registration step in which the user enters an SMS or voice
 * verification code. onCreate reads the phone, nickname and registered flag from the intent,
 * builds the views and starts a 60-second countdown that hides the resend button. login() posts
 * the code and device data, and on success stores a Member in preferences and finishes with
 * RESULT_OK. The SMS resend and the voice-call request go to the same endpoint, and either kind of
 * network failure swaps in an error view whose reload retries login. The receiver is registered in
 * onResume and unregistered in onPause, onStop cancels every pending request, and onDestroy stops
 * the queue.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.response.LoginResponse;
import com.ralsatix.dyd.net.response.TokenResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.PhoneUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.SMSReceiver;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomDialog;
import com.ralsatix.dyd.views.ErrorView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码界面
 */
public class InputValidationCodeActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = InputValidationCodeActivity.class.getSimpleName();
    
    /* action of the received sms broadcast */
    private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
    
    /**
     * Values of the "isReg" extra. USER_REGISTERED hides the invite-code box, the agreement row
     * and the invite award, and picks the login rather than the register statistics events.
     */
    private static final int USER_UNREGISTER = 0;
    private static final int USER_REGISTERED = 1;
    
    // about login api
    private static final String LOGIN_API = "/oauth/tokenNewVersion";
    
    // about send validate code api
    private static final String SEND_VALIDATE_CODE_API = "/User/GetCustomerLoginSMS";

    //about get audio phone api
    private static final String GET_AUDIO_PHONE_API = "/Common/FGetSystemConfig";
    
    private static final String KEY_OBTAIN_AUDIO_TEL = "ValidateCodeDisplayPhone";
    
    /**
     * Created in onCreate, emptied by cancelAll in onStop and stopped in onDestroy; every request
     * on this screen goes through it.
     */
    private RequestQueue mQueue;
    private String phoneNumber;
    private String nickname;
    /**
     * Holds USER_UNREGISTER or USER_REGISTERED, and is only ever compared against USER_REGISTERED.
     */
    private int isReg;
    
    //失败重载页面布局
    private View mContentView;
    private ErrorView mErrorView;
    
    /**
     * Shared login parameter map, cleared and refilled by prepareReqData on every login so values
     * from an earlier attempt never carry over.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    
    private InputMethodManager imm;
    
    /**
     * Only one progress dialog is tracked at a time. Each request dismisses the previous one
     * through dismissDialog before assigning a new one here.
     */
    private Dialog progressDialog;
    private TimeCount countDown;
    
    // views about title
    private TextView mTvReturn;
    private TextView mTvTitle;
    
    // send validate code hints
    private TextView mTvSendCodeHints;
    
    // countdown view
    private TextView mTvCountdown;
    /**
     * Format string from resources that onTick fills with the remaining whole seconds.
     */
    private String mCountdownText;
    
    // resend code view
    private Button mBtnResendCode;
    
    // next step view
    private Button mBtnNext;
    
    // user agreement view
    private LinearLayout mLltUserAgreement;
    private TextView mTvAgreementLink;
    
    //invite customer or inviter award
    private TextView mTvInviteAward;
    private TextView mTvInviteAwardNum;
    
    // receive broadcast that obtain sms automatic
    private SMSReceiver smsReceiver;
    
    // input validate code view
    private EditText mEdtValidateCode;
    
    // input invite code view
    private EditText mEdtInviteCode;

    // obtain validate code of voice tip
    private TextView mTvAudioValidCode;
    private TextView mTvDialTelTip;
    /**
     * Time of the last voice-code request in milliseconds, or 0 when none counts. The 60-second
     * limit in onClick checks it, and handleCallResponse resets it to 0 on a failed call so the
     * user can retry at once.
     */
    private long lastAudioCodeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_input_validation_code);

        extractParams();
        initView();
        mQueue = Volley.newRequestQueue(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The timer starts as soon as the screen opens, so the resend button stays hidden for the
        // first minute. 60000 ms with a 1000 ms step gives one onTick per second.
        countDown = new TimeCount(60 * 1000, 1000);
        countDown.start();
    }

    /**
     * get params from the intent
     */
    private void extractParams() {
        Intent intent = super.getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        nickname = intent.getStringExtra("nickname");
        // A missing extra defaults to USER_UNREGISTER, so the invite code and agreement views stay
        // visible.
        isReg = intent.getIntExtra("isReg", USER_UNREGISTER);
    }
    
    private void initView() {
        initTitleView();
        initSendCodeHintsView();
        initEditTextView();
        initCountdownView();
        initResendCodeView();
        initNextView();
        initNetworkFailedView();
        initAgreementLinkView();
        // initNetworkFailedView must run before any request can fail, because showNetErrorView
        // uses mErrorView and mContentView.
        initAudioValidCode();
    }

    /**
     * init title view
     */
    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.lg_login_title));
    }
    
    /**
     * init send code hints view
     */
    private void initSendCodeHintsView() {
        mTvSendCodeHints = (TextView) findViewById(R.id.tv_send_validate_code_hints);
        // Uses the masked form of the number, which is also the length used for the colored span
        // below.
        String phoneNo = PhoneUtil.handlePhoneWithAsterisk(phoneNumber);
        
        // 对手机号码上色
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().
                                         getString(R.string.lg_send_validation_code_hints, phoneNo));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#3c9cd2"));
        // The span starts at the fixed character 7 and covers phoneNo.length() characters. It
        // colors the number only while the formatted hint string places the number at that offset,
        // so changing the resource text moves the colored range.
        builder.setSpan(blueSpan, 7, phoneNo.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        mTvSendCodeHints.setText(builder);
    }
    
    /**
     * init input validation code and invite customer code
     */
    private void initEditTextView() {
        mEdtValidateCode = (EditText) findViewById(R.id.edt_validate_code);
        mEdtInviteCode = (EditText) findViewById(R.id.edt_invite_code);

        // Only unregistered users can enter an invite code; registered users get the box removed
        // from the layout.
        mEdtInviteCode.setVisibility(isReg == USER_REGISTERED ? View.GONE : View.VISIBLE);
    }
    
    /**
     * init countdown view
     */
    private void initCountdownView() {
        mTvCountdown = (TextView) findViewById(R.id.tv_send_validate_code_countdown);
        mCountdownText = getResources().getString(R.string.lg_resend_code_time);
    }
    
    /**
     * init resend validation code view
     */
    private void initResendCodeView() {
        mBtnResendCode = (Button) findViewById(R.id.btn_resend_validate_code);
        mBtnResendCode.setOnClickListener(this);
    }
    
    /**
     * init next step view
     */
    private void initNextView() {
        mBtnNext = (Button) findViewById(R.id.btn_member_login);
        mBtnNext.setOnClickListener(this);
    }
    
    /**
     * init agreement link view
     */
    private void initAgreementLinkView() {
        mLltUserAgreement = (LinearLayout) findViewById(R.id.llt_user_agreement);
        mLltUserAgreement.setVisibility(isReg == USER_REGISTERED ? View.GONE : View.VISIBLE);
        mTvAgreementLink = (TextView) findViewById(R.id.tv_show_user_agreement);
        mTvInviteAward = (TextView) findViewById(R.id.tv_invite_award);
        mTvInviteAwardNum = (TextView) findViewById(R.id.tv_inviter_award_num);

        String inviteAward = DydApplication.getInviteAward();
        // The award line is hidden for registered users or when the application reports an empty
        // award. Otherwise the amount and the award tip text are filled in.
        if ("".equals(inviteAward) || isReg == USER_REGISTERED) {
            mTvInviteAward.setVisibility(View.GONE);
        }else{
            mTvInviteAwardNum.setText(DydApplication.getInviteAward());
            mTvInviteAward.setText(R.string.tip_cust_inviter_award);
        }

        mTvAgreementLink.setOnClickListener(this);
    }

    private void initAudioValidCode(){
        mTvAudioValidCode = (TextView)findViewById(R.id.tv_audio_valid_code);
        mTvAudioValidCode.setOnClickListener(this);
        // The dial tip starts with whatever visibility the layout gives it, and onResume hides it
        // again on each resume.
        mTvDialTelTip = (TextView) findViewById(R.id.tv_dial_tel_for_valid_code);
    }

    /**
     * 初始化网络连接失败页面
     */
    private void initNetworkFailedView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_validate_code_error_view);
        mContentView = findViewById(R.id.sv_validate_code_content_view);
    }

    /**
     * 显示网络错误页面
     */
    private void showNetErrorView() {
        // Swaps the whole content scroll view for the error view. The reload listener restores the
        // content and calls login(), which returns at once if the code box is blank. This happens
        // even when the failure came from a resend.
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentView();
                login();
            }
        });
    }

    /**
     * 显示内容页面
     */
    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for whichever view has focus before any click is handled.
        hideSoftKeyboard();
        switch (v.getId()) {
        case R.id.tv_common_title_back:
            onBackPressed();
            break;
        case R.id.btn_resend_validate_code:
            sendValidateCode(false);
            break;
        case R.id.tv_show_user_agreement:
            hideInputSoft();
            startActivity(new Intent(this, UserAgreementActivity.class));
            break;
        case R.id.btn_member_login:
            hideInputSoft();
            login();
            break;
        case R.id.tv_audio_valid_code:
            //前后两次点击语音验证码相隔在60s以内，给予提示
            if(lastAudioCodeTime > 0 && (System.currentTimeMillis() - lastAudioCodeTime) / 1000 <= 60){
                mTvDialTelTip.setText(getString(R.string.obtain_audio_too_more_wait));
                mTvDialTelTip.setVisibility(View.VISIBLE);
                break;
            }

            sendValidateCode(true);
            // The time is recorded when the request is queued, not when it succeeds. A failed
            // reply sets it back to 0 in handleCallResponse.
            lastAudioCodeTime = System.currentTimeMillis();
            break;
        default:
            break;
        }
    }

    private void hideSoftKeyboard() {
        // getCurrentFocus can be null when no view has focus, so both it and its window token are
        // checked before calling the input method manager.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Login to the APPSERVER
     */
    private void login() {
        // An empty code box stops here after a toast, so nothing is disabled or queued.
        if (!checkValidateCode()) {
            return ;
        }
        
        hideSoftKeyboard();
        // Disabled until a reply or network error arrives, or onStop cancels the request, so
        // repeated taps cannot queue duplicate logins.
        mBtnNext.setClickable(false);
        dismissDialog();
        // Any dialog left from a resend is dismissed first, so the field refers only to this
        // login's dialog.
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_logining);

        prepareReqData();
        // log only the parameter names, the values contain the validation code
        XXLog.d(TAG, String.format("login:%s", params.keySet().toString()));
        // Sends a POST to the app server with the parameter map run through AuthUtil.convertAuth.
        // The reply is handled on Volley's delivery thread, which updates the views directly.
        mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + LOGIN_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            XXLog.d(TAG, arg0);
                            JSONObject json = new JSONObject(arg0);
                            //登录成功
                            if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                                LoginResponse loginResp = new Gson().fromJson(arg0, LoginResponse.class);
                                //将用户信息存放在本地
                                saveUserInfo(loginResp);
                                ToastUtil.showMessage(InputValidationCodeActivity.this, getString(R.string.login_success));

                                // login.success / register.success
                                if (isReg == USER_REGISTERED) {
                                    StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_success);
                                } else {
                                    StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_register_success);
                                }

                                Intent intent = new Intent();
                                // RESULT_OK with an empty intent tells the caller the login went
                                // through; the user data itself is in preferences, not in the
                                // intent.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if(json.getInt("code") == Configuration.RESP_INVITE_CODE_WRONG){//邀请码错误提醒
                                showHintDialog();
                            } else if (json.getInt("code") == ErrCode.ERR_SERVER_COMMON_FAILED) {//登录失败
                                ToastUtil.showMessage(InputValidationCodeActivity.this, json.getString("msg"));
                            } else {
                                // login.failure / register.failure
                                loginFailureStatistics();
                                ToastUtil.showMessage(InputValidationCodeActivity.this, json.getString("msg"));
                            }
                            // Reading "msg" throws JSONException if the reply lacks it. The catch
                            // then only logs, and the branch above has already acted.
                            XXLog.d(TAG, String.format("msg:%s", json.getString("msg")));
                        } catch (Exception e) {
                            XXLog.e(TAG, "LOGIN_API", e);
                        } finally {
                            // Runs after success, failure and parse errors alike, so the button is
                            // never left disabled and the dialog never stays open.
                            mBtnNext.setClickable(true);
                            progressDialog.dismiss();
                        }
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Counts as a login or register failure and then shows the network error
                        // view, whose reload button retries login.
                        loginFailureStatistics();
                        mBtnNext.setClickable(true);
                        progressDialog.dismiss();
                        ToastUtil.showMessage(InputValidationCodeActivity.this, R.string.tip_net_error);
                        showNetErrorView();
                    }
                }));
    }

    /**
     * Picks the failure event by the registered flag, mirroring the success events in login().
     */
    private void loginFailureStatistics() {
        if (isReg == USER_REGISTERED) {
            StatisticsUtil.onEvent(this, R.string.dyd_event_login_failure);
        } else {
            StatisticsUtil.onEvent(this, R.string.dyd_event_register_failure);
        }
    }

    /**
     * 登录成功后记录用户信息
     * 
     * @param loginResp 登录成功后响应
     */
    private void saveUserInfo(LoginResponse loginResp) {
        // Combines fields from the nested token response and the outer login response into one
        // Member, then saves it to preferences.
        TokenResponse tokenResp = loginResp.getToken();
        Member member = new Member();
        member.setPhoneNumber(tokenResp.getHymc());
        member.setToken(tokenResp.getToken());
        member.setUsername(loginResp.getYhxm());
        member.setHeadPicURL(loginResp.getYhtx());
        member.setHomeRefresh(loginResp.getHomerefresh());
        // The expiry is stored only if it parses with the pattern in checkExpireDateValid.
        // Otherwise the Member keeps whatever default its class gives.
        if(checkExpireDateValid(tokenResp.getExpires())){
            member.setExpireDate(tokenResp.getExpires());
        }

        PreferenceUtil.saveMemberInfo(member);
        XXLog.d(TAG, member.toString());
    }

    private boolean checkExpireDateValid(String expireDate){
        boolean valid = true;
        try {
            // DateFormat.parse reads from the start of the string and may ignore trailing text, so
            // a string that only begins with this pattern still counts as valid. Only a
            // ParseException makes the result false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.parse(expireDate);
        } catch (ParseException e) {
            valid = false;
        }
        return valid;
    }
    
    /**
     * 设置登录所需要的参数
     */
    private void prepareReqData() {
        params.clear();
        params.put("state", "android");
        params.put("username", phoneNumber);
        // The verification code goes in as "password", trimmed. The phone number goes in as
        // "username".
        params.put("password", mEdtValidateCode.getText().toString().trim());
        params.put("nickname", nickname);
        params.put("serial", DydApplication.sPushClientId);
        params.put("clientorigin", DeviceUtil.getDevicePushType());

        // The invite code is sent as typed, untrimmed and possibly empty. The statistics event
        // fires only when it holds something other than whitespace.
        String inviteCode = mEdtInviteCode.getText().toString();
        if(!TextUtils.isEmpty(inviteCode.trim())){
            StatisticsUtil.onEvent(this, R.string.dyd_event_register_input_invite_code);
        }
        params.put("invitecode", inviteCode);
        params.put("imei", DeviceUtil.id());
    }
    
    /**
     * 重新发送验证码
     */
    private void sendValidateCode(final boolean isCall) {
        // Disables resend until a reply, a network error or onStop re-enables it. The same method
        // serves the resend button and the voice-code link.
        mBtnResendCode.setClickable(false);
        dismissDialog();
        progressDialog = ProgressUtil.showProgressDialog(this, 
                isCall ? R.string.obtaining_valid_code : R.string.send_validate_code);

        Map<String, Object> resendParams = new HashMap<String, Object>();
        resendParams.put("mobile", phoneNumber);
        // A voice call is requested with type 0 and call 1; an SMS resend uses type 1 and call 0.
        resendParams.put("type", isCall ? 0 : 1);
        resendParams.put("call", isCall ? 1: 0);//打电话获取验证码
        // The "imei" field here carries the push client id, while prepareReqData sends
        // DeviceUtil.id() under the same key.
        resendParams.put("imei", DydApplication.sPushClientId);

        // Uses the CustomRequest constructor without a method argument, with the bare API path and
        // no Configuration.APPURL prefix.
        mQueue.add(new CustomRequest(SEND_VALIDATE_CODE_API, AuthUtil.convertAuth(resendParams),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            XXLog.d(TAG, arg0);
                            JSONObject json = new JSONObject(arg0);
                            // isCall is final so the listener can choose between the voice-call
                            // handler and the SMS handler.
                            if(isCall){
                                handleCallResponse(json);
                            }else {
                                handleSendCodeResponse(json);
                            }

                        } catch (Exception e) {
                            XXLog.e(TAG, "SEND_VALIDATE_CODE_API", e);
                        } finally {
                            // Cleanup runs whatever the handler did, including when a JSON error
                            // skipped it.
                            progressDialog.dismiss();
                            mBtnResendCode.setClickable(true);
                        }
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_resend_code_failure);
                        mBtnResendCode.setClickable(true);
                        progressDialog.dismiss();
                        ToastUtil.showMessage(InputValidationCodeActivity.this, R.string.tip_net_error);
                        showNetErrorView();
                    }
        }));
    }

    private void handleCallResponse(JSONObject json)throws JSONException{
        // On success the tip shows the phone number the call will come from, taken from
        // DydApplication. On failure the server message is shown, and the 60-second block is
        // lifted by setting lastAudioCodeTime to 0.
        if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
            mTvDialTelTip.setText(getString(R.string.dial_tel_for_valid_code, DydApplication.getServerAudioPhone()));
            StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_resend_code_success);
        } else {
            lastAudioCodeTime = 0;
            mTvDialTelTip.setText(json.getString("msg"));
            StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_resend_code_failure);
        }

        // The tip becomes visible after both outcomes. onResume hides it again.
        mTvDialTelTip.setVisibility(View.VISIBLE);
    }

    private void handleSendCodeResponse(JSONObject json) throws JSONException{
        // Both ERR_SERVER_SUCCESS and ERR_SERVER_INTERVAL_TOO_SHORT count as sent and restart the
        // countdown. Every other code shows the server's msg.
        if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS
                || json.getInt("code") == ErrCode.ERR_SERVER_INTERVAL_TOO_SHORT) {
            ToastUtil.showMessage(InputValidationCodeActivity.this, getString(R.string.send_validate_code_success));
            // The resend button is only visible after the timer's onFinish, so this normally
            // starts the finished timer again, hiding the button for another 60 seconds.
            countDown.start();
            StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_resend_code_success);
        } else {
            ToastUtil.showMessage(this, json.getString("msg"));
            StatisticsUtil.onEvent(InputValidationCodeActivity.this, R.string.dyd_event_login_resend_code_failure);
        }
    }

    /**
     * 检查验证码是否为空
     * 
     * @return 是否输入验证码的验证结果,true:已输入验证码。否则，false
     */
    private boolean checkValidateCode() {
        // Only the helper's null-or-blank check is applied; any other content, such as a code of
        // the wrong length, is left for the server to reject.
        if (StringUtil.isNullorBlank(mEdtValidateCode.getText().toString())) {
            ToastUtil.showMessage(this, getString(R.string.validate_code_is_empty));
            return false;
        }
        
        return true;
    }

    /**
     * 语音验证码电话为空时，从服务器获取系统配置
     */
    private void getAudioPhone(){
        XXLog.d(TAG, "audio phone: " + DydApplication.getServerAudioPhone());
        // A request is sent only while the application reports no audio phone. On success the
        // parsed ServerConfig list is appended to the shared DydApplication.sConfigs. Each resume
        // on which the phone is still reported blank sends it again.
        if(StringUtil.isNullorBlank(DydApplication.getServerAudioPhone())){
            Map<String, Object> params = new HashMap<String, Object>();
            XXLog.d(TAG, params.toString());
            mQueue.add(new CustomRequest(GET_AUDIO_PHONE_API, AuthUtil.convertAuth(params),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            try {
                                XXLog.d(TAG, arg0);
                                JSONObject json = new JSONObject(arg0);
                                if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                                    // A TypeToken is needed to get the generic List<ServerConfig>
                                    // type for Gson, because a plain class literal loses the
                                    // element type.
                                    Type type = new TypeToken<List<ServerConfig>>() {}.getType();
                                    List<ServerConfig> data = new Gson().fromJson(json.getString("data"),
                                            type);
                                    if (data != null && !data.isEmpty()) {
                                        DydApplication.sConfigs.addAll(data);
                                    }
                                    XXLog.d(TAG, "All server config:: " + data);
                                }
                            } catch (Exception e) {
                                XXLog.e(TAG, "LOGIN_API", e);
                            }
                        }
                    }, 
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // A failure here is only reported to statistics; the screen and its
                            // views are left as they are.
                            StatisticsUtil.reportError(InputValidationCodeActivity.this, arg0);
                        }
            }));
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_login);
        // A new receiver, handed the code box, is created on each resume. It must be unregistered
        // in onPause, since registering and unregistering are paired one to one.
        smsReceiver = new SMSReceiver(mEdtValidateCode);
        IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);
        registerReceiver(smsReceiver, receiverFilter);

        getAudioPhone();
        // Clears any voice-code tip left from before the pause.
        mTvDialTelTip.setVisibility(View.GONE);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog before the window loses focus. onStop then cancels the
        // request that would have dismissed it.
        dismissDialog();
        StatisticsUtil.onPageEnd(this, R.string.page_title_login);
        // Uses the same receiver instance that onResume registered; unregistering one that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(smsReceiver);
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mQueue != null) {
            // Every pending request is cancelled once the activity stops. Volley then delivers
            // neither callback, so no reply touches these views afterwards, and the buttons that
            // a login or resend disabled are made clickable again here.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> arg0) {
                    return true;
                }
            });
            // Cancelled requests never reach their finally blocks, so both buttons are made
            // clickable again here.
            mBtnNext.setClickable(true);
            mBtnResendCode.setClickable(true);
        }
    }

    /**
     * 邀请码错误提醒
     */
    private void showHintDialog() {
        // The dialog is built from a custom layout. Continuing retries without the invite code,
        // and going back puts focus on the invite-code box.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, R.layout.d_invite_code_wrong_dialog);
        
        customBuilder.setNegativeButton(getString(R.string.invite_code_wrong_continue), 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The invite code is cleared before login() so that
                                            // prepareReqData sends it empty and the server does
                                            // not reject it again.
                                            mEdtInviteCode.getText().clear();
                                            login();
                                            dialog.dismiss();
                                        }
                                    })
            .setPositiveButton(getString(R.string.invite_code_wrong_back), 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mEdtInviteCode.requestFocus();
                                            dialog.dismiss();
                                        }
                                    });
        
        Dialog dialog = customBuilder.create();
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    //隐藏输入键盘
    private void hideInputSoft(){
        // Unlike hideSoftKeyboard, this uses the code box's window token and flag 0, so it works
        // even when nothing has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtValidateCode.getWindowToken(), 0);
    }
    
    /**
     * Inner, non-static class, so it can change the countdown and resend views directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }

        @Override
        public void onFinish() {
            // When the timer finishes it swaps the countdown text for the resend button and
            // restores the blue background.
            mTvCountdown.setVisibility(View.GONE);
            mBtnResendCode.setVisibility(View.VISIBLE);
            mTvCountdown.setBackgroundResource(R.color.common_blue_background);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 59500 ms left shows 59. The gray background
            // and hidden resend button are set again on every tick.
            mTvCountdown.setText(String.format(mCountdownText, millisUntilFinished / 1000));
            mTvCountdown.setBackgroundColor(Color.parseColor("#B5B5B5"));
            mTvCountdown.setVisibility(View.VISIBLE);
            mBtnResendCode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers; onStop has already cancelled any pending requests.
        mQueue.stop();
    }
}
