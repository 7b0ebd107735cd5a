/*
 * A FrameLayout that swaps its whole content among three error layouts, chosen by ErrorType. The
 * network-failure layout has a reload button and, in test builds, a server picker. The login
 * layout checks a phone number, posts a request for an SMS code and opens the code-entry activity.
 * The location layout links to wireless settings. setErrorType must come first, because the button
 * fields exist only after their layout is inflated. The code request and the service-info request
 * both build their request data from the same params map.
 */
package com.ralsatix.dyd.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.Gson;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.InputValidationCodeActivity;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.response.GetServiceInfoResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.loadblance.HostItem;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorView extends FrameLayout {
    private static final String TAG = ErrorView.class.getSimpleName();

    /**
     * Both paths are appended to Configuration.APPURL at the time the request is made.
     */
    private static final String SEND_VALIDATE_CODE_API = "/User/GetCustomerLoginSMS";

    private static final String GET_CUST_SERVICE_API = "/User/GetKh";

    private InputMethodManager imm;

    // 网络请求---------------------
    private Button mBtnReload;
    private TextView mTvFailedHints;
    private Button mBtnSelectIP;
    // -----------------------------

    // 登录 ------------------------
    private Button mBtnNext;
    private EditText mEtPhone;
    private TextView mTvContactCustService;
    // -----------------------------
    //定位-------------
    private Button mBtnReLocation;
    private TextView mTvLocationTip;
    //----------------
    private ProgressDialog progressDialog;

    // 错误类型，登录 / 网络加载失败 / 定位失败
    public enum ErrorType {
        NETWORK, LOGIN, LOCATION
    }

    private ErrorType mErrorType = ErrorType.NETWORK;

    /**
     * Entries build up here and are never removed. A code request leaves mobile, type and imei
     * behind, and these are sent again with a later service-info request; likewise, version is
     * sent with later code requests.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Set only by the constructor that takes attributes. initNetWorkFailedView and
     * selectServerAddress read it.
     */
    private Context mContext;

    @SuppressWarnings({"unused", "UnusedParameters"})
    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @SuppressWarnings({"unused", "UnusedParameters"})
    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews(Context context) {
    }

    /**
     * 设置错误类型
     *
     * @param errorType
     */
    public void setErrorType(ErrorType errorType) {

        // Each init method removes all children and inflates a fresh layout, so a repeated call
        // rebuilds the views and drops listeners set earlier.
        mErrorType = errorType;
        switch (errorType) {
            case LOGIN:
                initLoginViews();
                break;
            case NETWORK:
                initNetWorkFailedView();
                break;
            case LOCATION:
                initLocationViews();
                break;
            default:
                break;
        }
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    private void initLocationViews() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.a_location_failed, this, true);
        mBtnReLocation = (Button)findViewById(R.id.btn_retry_to_location);
        // The location layout reuses the id tv_failed_connet_network_hints. Tapping it opens the
        // wireless settings screen.
        mTvLocationTip = (TextView)findViewById(R.id.tv_failed_connet_network_hints);
        mTvLocationTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    /**
     * 为重新定位按钮设置监听
     *
     * @param listener
     */
    public void setRelocationListener(OnClickListener listener) {
        // Call only after setErrorType(LOCATION); until then the button field is unset.
        mBtnReLocation.setOnClickListener(listener);
    }

    private void initLoginViews() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.w_common_login, this, true);
        mEtPhone = (EditText)findViewById(R.id.edt_input_phone_number);
        mBtnNext = (Button)findViewById(R.id.btn_submit_login_phone);
        initContactServicePhone();
        initLoginActions();
    }

    /**
     * 初始化底部联系客服提示信息
     */
    public void initContactServicePhone() {
        mTvContactCustService = (TextView)findViewById(R.id.tv_log_in_photo_cust_service);
        // setFlags replaces all paint flags with the underline flag alone, rather than adding it.
        mTvContactCustService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvContactCustService.setText(getContext().getString(R.string.contact_cust_Service)
                            + "  " + DydApplication.getCustomerServicePhone());
        mTvContactCustService.setTextColor(Color.parseColor("#0000FF"));
        mTvContactCustService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                getContext().startActivity(
                        new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + DydApplication.getCustomerServicePhone())
                        )
                );
            }
        });
    }

    private void initLoginActions() {
        // 输入手机号码，获取验证码
        mBtnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                sendValidationCode();
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a window token the view is not attached, so there is no keyboard to hide.
        if (getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 发送验证码
     */
    private void sendValidationCode() {

        final String phoneNumber = mEtPhone.getText().toString();

        if (checkPhoneNumber(phoneNumber)) {
            // The button stays disabled until the response or error listener runs, so repeated
            // taps can't queue duplicate requests.
            mBtnNext.setClickable(false);
            // The dialog can be cancelled with back, but that does not cancel the request. The
            // button is re-enabled only when the request finishes.
            progressDialog = ProgressDialog.show(getContext(), null,
                    getContext().getString(R.string.send_validate_code), false, true);

            params.put("mobile", phoneNumber);
            params.put("type", 0);
            params.put("imei", DeviceUtil.id());
            // The copy, not params, is what convertAuth receives and what is posted.
            Map<String, Object> data = new HashMap<String, Object>(params);
            AuthUtil.convertAuth(data);
            RequestQueue queue = DydApplication.getRequestQueue();
            queue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
                    + ErrorView.SEND_VALIDATE_CODE_API, data, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        XXLog.i(ErrorView.TAG, response);
                        JSONObject json = new JSONObject(response);
                        // A success code and the interval-too-short code both lead to the
                        // code-entry screen; any other code shows the server's msg.
                        if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS || json.getInt("code") == ErrCode.ERR_SERVER_INTERVAL_TOO_SHORT) {

                            StatisticsUtil.onEvent(getContext(), R.string.dyd_event_login_send_code_success);

                            // data must contain nickname and isReg. If either is missing, a
                            // JSONException is thrown and logged below, and no page opens and no
                            // toast shows.
                            JSONObject memberJson = json.getJSONObject("data");
                            showNextPage(memberJson, phoneNumber);

                        } else {
                            StatisticsUtil.onEvent(getContext(), R.string.dyd_event_login_send_code_failure);
                            ToastUtil.showMessage(getContext(), json.getString("msg"));
                        }
                    } catch (Exception e) {
                        XXLog.e(ErrorView.TAG, "SEND_VALIDATE_CODE_API", e);
                    } finally{
                        // It runs in finally, so parse failures still dismiss the dialog and
                        // re-enable the button.
                        progressDialog.dismiss();
                        mBtnNext.setClickable(true);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    StatisticsUtil.onEvent(getContext(), R.string.dyd_event_login_send_code_failure);
                    mBtnNext.setClickable(true);
                    progressDialog.dismiss();
                    ToastUtil.showMessage(getContext(),
                            getContext().getString(R.string.cannot_connect_network));
                }
            }));

        }

    }

    /**
     * @param phoneNumber
     * @return 检查手机号码是否符合规范
     */
    private boolean checkPhoneNumber(String phoneNumber) {

        boolean result = false;

        // Example: "12345678901" (11 characters) passes and "1234567890" (10) fails. A leading "+"
        // counts toward the 14-character limit, so "+1234567890123" (14) passes.
        if (StringUtil.isNullorBlank(phoneNumber)) {
            ToastUtil.showMessage(getContext(),
                    getContext().getString(R.string.phone_number_is_empty));
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) || phoneNumber.length() < 11
                || phoneNumber.length() > 14) {
            ToastUtil.showMessage(getContext(),
                    getContext().getString(R.string.phone_number_is_wrong));
        } else {
            result = true;
        }
        return result;
    }

    private void showNextPage(JSONObject member, String phoneNumber) throws JSONException {
        Intent intent = new Intent(getContext(), InputValidationCodeActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        // isReg is sent as an int extra for the code-entry activity.
        intent.putExtra("nickname", member.getString("nickname"));
        intent.putExtra("isReg", member.getInt("isReg"));
        getContext().startActivity(intent);
    }

    /**
     * 网络请求错误页面的布局初始化
     */
    private void initNetWorkFailedView() {
        removeAllViews();
        FrameLayout.LayoutParams layoutPram = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater.from(getContext()).inflate(R.layout.a_network_failed,
                this, true);
        mTvFailedHints = (TextView)findViewById(R.id.tv_failed_connet_network_hints);
        mBtnReload = (Button)findViewById(R.id.btn_reload_data);
        mBtnSelectIP = (Button)findViewById(R.id.btn_select_server_address);

        // The server picker is shown only in the test app. Otherwise it is GONE.
        if (PublicUtil.isTestApp(mContext)) {
            mBtnSelectIP.setVisibility(VISIBLE);

            // A long press, not a tap, opens the picker. Returning true consumes the press.
            mBtnSelectIP.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectServerAddress();
                    return true;
                }
            });
        } else {
            mBtnSelectIP.setVisibility(GONE);
        }

        initNetActions();
    }

    private void initNetActions() {
        mTvFailedHints.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    private void selectServerAddress() {

        AlertDialog.Builder iPBuilder = new AlertDialog.Builder(mContext)
                .setTitle("running:" + PreferenceUtil.getCachedHostAPI())
                .setItems(API.Server.IP_ARRAY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in IP_ARRAY, so it always picks the
                        // entry that was shown.
                        saveServerAddress(API.Server.IP_ARRAY[which]);
                    }
                });
        iPBuilder.show();
    }

    private void saveServerAddress(String host) {
        try {
            // new URL throws for a string it can't parse. The catch then skips every step below,
            // so nothing changes and no toast appears.
            new URL(host);

            // The global base URL changes at once, so every later request in the process uses this
            // host. The cached HostItem is updated only if one exists.
            Configuration.APPURL = host;
            HostItem item = PreferenceUtil.getCachedHost();
            if (item != null) {
                item.host = host;
                PreferenceUtil.saveCachedHost(item);
            }

            ToastUtil.showMessage(mContext, mContext.getString(R.string.tip_error_host_save_ok));

        } catch (Exception e) {
        }
    }

    /**
     * 重新加载的点击事件
     */
    public void setReloadListener(OnClickListener listener) {
        // Does nothing unless the network layout is inflated, because mBtnReload is set only
        // there.
        if (mBtnReload != null) {
            mBtnReload.setOnClickListener(listener);
        }
    }

    /**
     * 获取客服电话
     */
    public void getCustServiceInfo() {

        // A request is sent only while the phone is unknown. Calls made before the first response
        // arrives each send their own request.
        if (DydApplication.cust_service_phone == null) {
            params.put("version", "3.0");

            RequestQueue queue = DydApplication.getRequestQueue();
            queue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
                    + GET_CUST_SERVICE_API, AuthUtil.convertAuth(new HashMap<String, Object>(params)), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // On success the whole response is parsed again with Gson to read
                        // data.phone. Any other code only logs msg.
                        if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                            Gson gson = new Gson();
                            GetServiceInfoResponse serviceInfoRespone = gson
                                    .fromJson(response, GetServiceInfoResponse.class);
                            DydApplication.cust_service_phone = serviceInfoRespone
                                    .getData().getPhone();
                        } else {
                            Log.i(ErrorView.TAG, json.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showMessage(getContext(), getContext().getString(R.string.cannot_connect_network));
                }
            }));
        }
    }

}
