/*
 * Lets the user pick a wallet security question, type its answer, and save both to the server.
 * Tapping the question row opens QuestionListActivity for a result, and onActivityResult copies
 * the chosen text into the question view. Submit first runs isContentFilled, then
 * saveWallSecurityQuestion posts the trimmed pair through the Volley queue built in onCreate. On a
 * success code the screen opens MyBalanceActivity and finishes. onResume and onPause bracket the
 * page for StatisticsUtil, and onDestroy stops the queue.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.google.gson.JsonObject;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置钱包安全问题
 */
public class PasswordProtectionActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnSubmitSecurityQuestion;
    private LinearLayout mLltPassProtQuestion;
    /**
     * Last question returned by the picker; the submit path reads the question text view, not this
     * field.
     */
    private String mQuestion;

    private static final String SAVE_SECURITY_QUESTION_API_PATH = "/Wallet/FSetWalletEncrypted";
    private static final int SECURITY_REQUEST_CODE = 1;
    private static final String TAG  = PasswordProtectionActivity.class.getSimpleName();
    private TextView mTvTitle;

    private TextView mTvSecurityQuestion;
    private TextView mTvSecurityAnswer;
    private RequestQueue mQueue;
    private CustomProgressDialog progressDialog;
    private boolean isClickFinishSetingButton;
    private TextView mTvReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pass_protection);
        initView();
        // The queue must exist before any click reaches saveWallSecurityQuestion; creating it
        // after initView works because click callbacks only run after onCreate has returned.
        mQueue = Volley.newRequestQueue(this);
        StatisticsUtil.onEvent(this, R.string.dyd_event_set_pass_set_protect_question);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_set_security_question);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this, R.string.page_title_set_security_question);
    }

    private void initView() {
        initTitleView();
        initProtectionQuestionView();
    }

    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.sp_set_pass_protection));

        mTvSecurityQuestion = (TextView) findViewById(R.id.tv_pass_protection_question);

        mBtnSubmitSecurityQuestion = (Button) findViewById(R.id.btn_submit_pass_protection);
        mBtnSubmitSecurityQuestion.setOnClickListener(this);

        // The answer view is an EditText held through its TextView supertype, which is all that
        // the listener and the getText calls need.
        mTvSecurityAnswer = (EditText) findViewById(R.id.et_edit_pass_protection_answer);
        mTvSecurityAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                StatisticsUtil.onEvent(PasswordProtectionActivity.this, R.string.dyd_event_pass_protect_input_question_answer);
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // action still runs after the event is logged.
                return false;
            }
        });
    }


    private void initProtectionQuestionView() {
        mLltPassProtQuestion = (LinearLayout) findViewById(R.id.llt_pass_protection);
        mLltPassProtQuestion.setOnClickListener(this);
    }


    /**
     * isClickFinishSetingButton blocks a second submit while a request is in flight. The success
     * listener clears it in finally, so it is cleared whether the response parses or throws, and
     * the error listener clears it too. Only a saved question leaves for the balance screen.
     */
    private void saveWallSecurityQuestion() {
        if (!isClickFinishSetingButton) {
            isClickFinishSetingButton = true;

            // The dialog is kept in a field so that both response listeners can dismiss it.
            progressDialog = ProgressUtil.showProgressDialog(mContext, R.string.saving_security_question);

            Map<String,Object> questionParams = new HashMap<String, Object>();
            // Both values are trimmed before sending, matching the blank checks in isContentFilled.
            questionParams.put("mbwt", mTvSecurityQuestion.getText().toString().trim());
            questionParams.put("mbda", mTvSecurityAnswer.getText().toString().trim());

            // AuthUtil.convertAuth is given this per-request copy rather than questionParams.
            Map<String,Object> data = new HashMap<String, Object>(questionParams);

            AuthUtil.convertAuth(data);

            mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + SAVE_SECURITY_QUESTION_API_PATH, data, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        XXLog.i(TAG, response);
                        JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                        int code = JsonUtil.getCode(jsonObject);
                        if (JsonUtil.isReqeustSuccess(code)) {
                            ToastUtil.showMessage(mContext,getString(R.string.setting_security_question_success));
                            StatisticsUtil.onEvent(PasswordProtectionActivity.this, R.string.dyd_event_pass_protect_confirm_set_question);

                            Intent intent = new Intent(PasswordProtectionActivity.this,MyBalanceActivity.class);
                            startActivity(intent);
                            // finish() closes this form, so Back from the balance screen does not
                            // return to it.
                            finish();
                        }

                        // Every parsed code is passed here, including a success code after
                        // finish() has already been called.
                        onHandleServerCode(code, jsonObject, SAVE_SECURITY_QUESTION_API_PATH);
                    } catch (Exception e) {
                        XXLog.e(TAG, e.getMessage());
                    } finally {
                        // Runs whether parsing succeeded or threw, so the dialog is dismissed and
                        // the flag reset even after finish().
                        progressDialog.dismiss();
                        isClickFinishSetingButton = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isClickFinishSetingButton = false;
                    progressDialog.dismiss();
                    ToastUtil.showMessage(mContext, getString(R.string.cannot_connect_network));
                }
            }));
        }
    }

    /**
     * Builds a titled alert whose single negative button has no listener, so pressing it only
     * closes the dialog.
     */
    private void showDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setNegativeButton(R.string.dialog_confirm_button,null)
                .create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;

            case R.id.llt_pass_protection:
                // The picker must answer with result code SECURITY_REQUEST_CODE (1), not
                // RESULT_OK, for onActivityResult to accept the pick.
                startActivityForResult(new Intent(this,QuestionListActivity.class) , SECURITY_REQUEST_CODE);
                break;

            case R.id.btn_submit_pass_protection:
                // isContentFilled returns true only when both question and answer are non-blank.
                // Otherwise it has already shown a toast and nothing is sent.
                if (isContentFilled()) {
                    saveWallSecurityQuestion();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 1. A cancelled pick (RESULT_CANCELED,
        // 0) leaves the current question untouched.
        if (requestCode == SECURITY_REQUEST_CODE && resultCode == SECURITY_REQUEST_CODE) {
            // Expects the picker to put a "question" extra in its result intent; the value is read
            // as an Object and converted with toString.
            mQuestion = data.getExtras().get("question").toString();
            XXLog.i("question", mQuestion);
            mTvSecurityQuestion.setText(mQuestion);
            StatisticsUtil.onEvent(PasswordProtectionActivity.this, R.string.dyd_event_pass_protect_select_or_input_question);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isContentFilled() {
        boolean isContentValid = false;
        // Example: a question of "   " trims to "" and counts as blank, so the question toast
        // shows and the answer is never checked.
        String content = mTvSecurityQuestion.getText().toString().trim();
        XXLog.i("content", content);
        if (StringUtil.isNullorBlank(content)) {
            ToastUtil.showMessage(mContext,getString(R.string.security_question_isempty));
        } else {
            if (StringUtil.isNullorBlank(mTvSecurityAnswer.getText().toString().trim()))
                ToastUtil.showMessage(mContext,getString(R.string.security_question_answer_isempty));
            else {
                isContentValid = true;
            }
        }
        return isContentValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate, so its dispatcher threads end with the activity.
        mQueue.stop();
    }
}
