/*
 * Lets the user change the receiver name, phone and address of one order. onCreate reads the order
 * number and the current receiver from the intent extras and fills the three fields with them. The
 * submit button runs checkInput, which either shows a toast and returns null or returns the
 * request parameters. submitAddress then posts those parameters to MODIFY_ORDER_ADDRESS_API
 * through a Volley queue owned by this screen. A success code closes the screen, any other code
 * goes to onHandleServerCode, and a network error shows a toast and leaves the screen open.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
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
 * Changes the receiver of an order that the shop has not accepted or that is not paid yet.
 * OrderDetailActivity passes the current name, phone, address and the order number, and reloads
 * the order when this screen closes.
 */
public class ModifyOrderAddressActivity extends BaseActivity {

    private static final String TAG = ModifyOrderAddressActivity.class.getSimpleName();

    /**
     * Used as the request path, and also passed to onHandleServerCode and to the error log.
     */
    private static final String MODIFY_ORDER_ADDRESS_API = "/Order/ModifyOrderAddress";

    private EditText mEtName, mEtPhone, mEtAddress;
    private Button mBtnSubmit;

    private String mOrderNo;
    /**
     * The receiver as it came in. checkInput compares the trimmed input against these to refuse a
     * submit where nothing changed.
     */
    private String oldName, oldPhone, oldAddress;

    private RequestQueue mQueue;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_modify_order_address);

        Intent intent = getIntent();
        mOrderNo = intent.getStringExtra("orderNo");
        oldName = intent.getStringExtra("receiveName");
        oldPhone = intent.getStringExtra("receivePhone");
        oldAddress = intent.getStringExtra("receiveAddress");

        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.orders_modify_address_title);
        findViewById(R.id.tv_common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEtName = (EditText) findViewById(R.id.et_modify_receive_name);
        mEtPhone = (EditText) findViewById(R.id.et_modify_receive_phone);
        mEtAddress = (EditText) findViewById(R.id.et_modify_receive_address);
        mEtName.setText(oldName);
        mEtPhone.setText(oldPhone);
        mEtAddress.setText(oldAddress);

        mBtnSubmit = (Button) findViewById(R.id.btn_modify_address_submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        // One queue per screen instance, stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
    }

    /**
     * Same checks as an address of the address book: name, a phone of digits (8 or more), an
     * address; an unchanged receiver is not sent.
     */
    private Map<String, Object> checkInput() {
        // Inputs are trimmed before every check and before being sent, so leading or trailing
        // spaces never reach the request.
        String name = mEtName.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        String address = mEtAddress.getText().toString().trim();
        // The checks run in order and stop at the first failure. That failure shows a toast,
        // focuses its field where there is one, and falls through to return null.
        if (StringUtil.isNullorBlank(name)) {
            ToastUtil.showMessage(this, R.string.receive_name_can_not_empty);
            mEtName.requestFocus();
        } else if (StringUtil.isNullorBlank(phone)) {
            ToastUtil.showMessage(this, R.string.phone_number_is_empty);
            mEtPhone.requestFocus();
        } else if (!phone.matches("^[0-9]*$")) {
            ToastUtil.showMessage(this, R.string.tip_phone_type_not_correct);
            mEtPhone.requestFocus();
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(phone) || phone.length() < 8) {
            ToastUtil.showMessage(this, R.string.phone_number_is_wrong);
            mEtPhone.requestFocus();
        } else if (StringUtil.isNullorBlank(address)) {
            ToastUtil.showMessage(this, R.string.address_can_not_empty);
            mEtAddress.requestFocus();
        } else if (name.equals(oldName) && phone.equals(oldPhone) && address.equals(oldAddress)) {
            ToastUtil.showMessage(this, R.string.receive_info_not_change);
        } else {
            // tid carries the order number, and rname, rmobile and raddress carry the trimmed
            // name, phone and address.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tid", mOrderNo);
            params.put("rname", name);
            params.put("rmobile", phone);
            params.put("raddress", address);
            return params;
        }
        return null;
    }

    private void submitAddress() {
        Map<String, Object> params = checkInput();
        if (params == null) {
            return;
        }
        // Stays off until the request answers, so repeated taps can't send the change twice. Both
        // the success listener and the error listener turn it back on.
        mBtnSubmit.setClickable(false);
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_submitting);
        mQueue.add(new CustomRequest(MODIFY_ORDER_ADDRESS_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.i(TAG, response);
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                ToastUtil.showMessage(ModifyOrderAddressActivity.this, R.string.update_data_success);
                                // the order detail reloads itself in onResume
                                finish();
                            } else {
                                // Any code other than success goes to the shared handler with this
                                // API path, and the screen stays open for another try.
                                onHandleServerCode(code, json, MODIFY_ORDER_ADDRESS_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "MODIFY_ORDER_ADDRESS_API", e);
                        } finally {
                            // Runs on every path, including success after finish, so the dialog is
                            // closed and the button enabled whatever the response held.
                            progressDialog.dismiss();
                            mBtnSubmit.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        mBtnSubmit.setClickable(true);
                        ToastUtil.showMessage(ModifyOrderAddressActivity.this, R.string.tip_net_error);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate once the screen is gone.
        mQueue.stop();
    }
}
