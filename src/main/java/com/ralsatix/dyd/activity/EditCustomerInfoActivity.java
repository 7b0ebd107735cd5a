/*
 * Edits the customer's profile from values passed in the starting Intent. The name is always
 * editable; the invite code can be entered only when isUpInviter equals 1, and otherwise the
 * existing inviter is shown read-only. save posts the trimmed name to UPDATE_CUST_INFO_API, plus
 * the invite code when allowed and non-empty. On success it updates the cached Member's username
 * and closes the screen. The save button stays unclickable while the request runs.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * 编辑用户信息: the name, and the inviter's code while the server still allows it (isUpInviter 1);
 * otherwise the inviter is shown. The phone row leads to BindNewPhoneActivity.
 */
public class EditCustomerInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditCustomerInfoActivity.class.getSimpleName();

    private static final String UPDATE_CUST_INFO_API = "/User/UpdateCustomerInfo";

    /* isUpInviter: the invite code may still be entered */
    private static final int CAN_UPDATE_INVITER = 1;

    private TextView mTvReturn;
    private EditText mEdtName;
    private View mLltPhone;
    private EditText mEdtInviteCode;
    private Button mBtnSave;

    private boolean mCanUpdateInviter;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_customer_info);

        Intent intent = getIntent();
        // A missing extra reads as 0, so the invite-code row is hidden unless the caller passes
        // exactly 1.
        mCanUpdateInviter = intent.getIntExtra("isUpInviter", 0) == CAN_UPDATE_INVITER;

        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_common_title_title);
        title.setText(R.string.account_edit_cust_info_title);

        mEdtName = (EditText) findViewById(R.id.edt_cust_info_name);
        mEdtName.setText(intent.getStringExtra("custName"));

        ((TextView) findViewById(R.id.tv_cust_info_phone)).setText(intent.getStringExtra("custPhone"));
        mLltPhone = findViewById(R.id.llt_cust_info_phone);
        mLltPhone.setOnClickListener(this);

        mEdtInviteCode = (EditText) findViewById(R.id.edt_cust_info_invite_code);
        findViewById(R.id.llt_cust_info_invite_code).setVisibility(mCanUpdateInviter ? View.VISIBLE : View.GONE);
        String inviter = intent.getStringExtra("custInviter");
        ((TextView) findViewById(R.id.tv_cust_info_inviter)).setText(inviter);
        // The inviter row shows only when the code can no longer change and an inviter name
        // exists. For example, isUpInviter 0 with a blank inviter hides both the invite-code row
        // and the inviter row.
        findViewById(R.id.llt_cust_info_inviter).setVisibility(
                !mCanUpdateInviter && !StringUtil.isNullorBlank(inviter) ? View.VISIBLE : View.GONE);

        mBtnSave = (Button) findViewById(R.id.btn_cust_info_save);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mTvReturn == v) {
            onBackPressed();
        } else if (mLltPhone == v) {
            startActivity(new Intent(this, BindNewPhoneActivity.class));
        } else if (mBtnSave == v) {
            save();
        }
    }

    private void save() {
        final String name = mEdtName.getText().toString().trim();
        // A name of only spaces trims to empty and is refused before any request is made.
        if (StringUtil.isNullorBlank(name)) {
            ToastUtil.showMessage(this, R.string.account_cust_name_is_empty);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("yhxm", name);
        String inviteCode = mEdtInviteCode.getText().toString().trim();
        // The invite code is sent only while it may still be entered and is non-empty; an empty
        // field leaves the key out of the request.
        if (mCanUpdateInviter && !inviteCode.isEmpty()) {
            params.put("invitecode", inviteCode);
        }

        // The button stays unclickable until a reply or an error arrives, so a second tap cannot
        // send a duplicate update.
        mBtnSave.setClickable(false);
        progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_submitting);
        DydApplication.getRequestQueue().add(new CustomRequest(UPDATE_CUST_INFO_API,
                AuthUtil.convertAuth(params), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            XXLog.d(TAG, response);
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                // Only the name is written back to the stored Member. If no member
                                // is stored, nothing is saved locally, yet the success toast still
                                // shows.
                                Member member = PreferenceUtil.getMemberInfo();
                                if (member != null) {
                                    member.setUsername(name);
                                    PreferenceUtil.saveMemberInfo(member);
                                }
                                ToastUtil.showMessage(EditCustomerInfoActivity.this, R.string.update_data_success);
                                finish();
                            } else {
                                // A server failure code goes to onHandleServerCode, and the screen
                                // stays open for another try.
                                onHandleServerCode(code, json, UPDATE_CUST_INFO_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, UPDATE_CUST_INFO_API, e);
                            ToastUtil.showMessage(EditCustomerInfoActivity.this, R.string.tip_server_invalidate_data);
                        } finally {
                            // This runs on every outcome of the success listener, including a
                            // parse failure, so the dialog closes and the button works again.
                            progressDialog.dismiss();
                            mBtnSave.setClickable(true);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        XXLog.e(TAG, UPDATE_CUST_INFO_API, error);
                        // A network error restores the same state as the finally block above, then
                        // shows the network toast.
                        progressDialog.dismiss();
                        mBtnSave.setClickable(true);
                        ToastUtil.showMessage(EditCustomerInfoActivity.this, R.string.tip_net_error);
                    }
                }));
    }
}
