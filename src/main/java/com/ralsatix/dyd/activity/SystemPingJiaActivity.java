/*
 * Collects a star rating and text feedback and posts them to "/Order/FeedBackNewVersion". A tap on
 * the submit button is routed through mHandler as SYSTEM_EVALUATE, which calls
 * commitAdviceFeedback; that method checks the text, blocks repeat submits with isClickButton, and
 * sends the request. After a response is parsed, whatever its code, a Timer posts
 * SUCCESS_SYSTEM_EVALUATE to the same handler, which finishes the page and cancels the timer. A
 * network failure swaps the form for an ErrorView whose reload button resubmits the same input.
 */
package com.ralsatix.dyd.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 系统评论页面
 */
public class SystemPingJiaActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SystemPingJiaActivity.class.getSimpleName();

    private final static String COMMIT_ADVICE_FEEDBACK_API_PATH = "/Order/FeedBackNewVersion";

    // 提交成功 返回前一页面
    private final static int SUCCESS_SYSTEM_EVALUATE = 1;

    /**
     * Message what for a submit request; the handler answers it by calling commitAdviceFeedback.
     */
    private final static int SYSTEM_EVALUATE = 0;

    // 点击提交按钮 是否已经点过
    private boolean isClickButton = false;

    private Button mBtnEvaluateSubmit;

    private ProgressDialog progressDialog;

    // 计时结束后返回前一页面
    private Timer mTimer;

    // 评分
    private RatingBar mRbEvaluate;

    // 评分内容
    private TextView mTvEvaluateContent;

    // 标题栏
    private TextView mTvReturn;
    private TextView mTvTitle;

    // 网络出错布局
    private ErrorView mErrorView;

    // 正常系统评论布局
    private View mContentView;

    private RequestQueue mQueue;

    /**
     * Rebuilt on every submit, so it holds only the parameters of the latest request.
     */
    private Map<String, Object> mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.a_system_ping_jia);
        initView();
        mQueue = Volley.newRequestQueue(this);
    }

    private void initView() {
        initTitleView();
        initNetworkFailedView();
    }

    /**
     * Besides the title bar, looks up the rating bar, feedback text and submit button, and
     * registers this activity as the click listener for the back and submit views.
     */
    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.pj_ping_jia_title));

        mRbEvaluate = (RatingBar) findViewById(R.id.rb_pop_shop_detail_rating);

        mTvEvaluateContent = (TextView) findViewById(R.id.et_ping_jia_content);

        mBtnEvaluateSubmit = (Button) findViewById(R.id.btn_submit_ping_jia);
        mBtnEvaluateSubmit.setOnClickListener(this);
    }

    private void initNetworkFailedView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_system_comment_error_view);
        mContentView = findViewById(R.id.sv_system_comment_content_view);
    }

    /**
     * Only the form is hidden, so the title bar's back control stays usable.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the form before resubmitting; the text is not cleared on failure, so
                // the same content is sent again.
                showContentView();
                commitAdviceFeedback();
            }
        });
    }

    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void commitAdviceFeedback() {

        // isClickButton is set before sending and cleared in both callbacks, so a second tap while
        // a request is pending does nothing, not even validation.
        if (!isClickButton && checkInputValid()) {
            isClickButton = true;
            // loading dialog
            progressDialog = ProgressDialog.show(SystemPingJiaActivity.this, null, getResources().getString(R.string.is_submitting), false, true);

            mParams = new HashMap<>();
            mParams.put("fklx", 0);
            mParams.put("fkly", 1);
            // Text, rating and star label are joined into one string: content "Good" with rating
            // 4.0 gives "Good4.0" followed by the star string, since getRating returns a float.
            mParams.put("fknr", mTvEvaluateContent.getText().toString() + mRbEvaluate.getRating() + getString(R.string.star));

            // Posts to Configuration.APPURL plus the feedback path, with the parameters passed
            // through AuthUtil.convertAuth.
            mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + COMMIT_ADVICE_FEEDBACK_API_PATH, AuthUtil.convertAuth(mParams), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        XXLog.i(TAG, response);
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                            // Cleared only on success, so after a non-success code the user's text
                            // remains for another try.
                            mTvEvaluateContent.setText("");
                        } else {
                            ToastUtil.showMessage(SystemPingJiaActivity.this, json.getString("msg"));
                        }
                        // Scheduled for either code. It first fires after 3000 ms, then every 1000
                        // ms until cancelled. Timer(true) runs on a daemon thread and posts to
                        // mHandler, so finish runs on the main thread. If parsing throws, no timer
                        // is set and the page stays open. A timer from an earlier submit is
                        // cancelled first, as only the latest one is cancelled on close.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = new Timer(true);
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.obtainMessage(SUCCESS_SYSTEM_EVALUATE).sendToTarget();
                            }
                        }, 3 * 1000, 1000);
                    } catch (Exception e) {
                        XXLog.e(TAG, "GET_SERVICE_API_PATH", e);
                    } finally {
                        // In finally so the dialog closes and submitting is re-enabled even when
                        // parsing throws.
                        progressDialog.dismiss();
                        isClickButton = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    isClickButton = false;
                    ToastUtil.showMessage(SystemPingJiaActivity.this, R.string.tip_net_error);
                    // Shows the error view after the toast; its reload runs validation and
                    // submission again.
                    showNetErrorView();
                }
            }));
        }
    }

    /**
     * Text that StringUtil.isNullorBlank rejects shows a toast and returns false; the rating is
     * not checked, so zero stars passes.
     */
    private boolean checkInputValid() {
        boolean result = true;
        if (StringUtil.isNullorBlank(mTvEvaluateContent.getText().toString())) {
            ToastUtil.showMessage(this, R.string.ping_jia_content_is_empty);
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_submit_ping_jia:
                // Posted rather than called directly, so commitAdviceFeedback runs in a later
                // main-thread message.
                mHandler.obtainMessage(SYSTEM_EVALUATE).sendToTarget();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and both message types run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYSTEM_EVALUATE:
                    commitAdviceFeedback();
                    break;
                case SUCCESS_SYSTEM_EVALUATE:
                    // Cancelling stops the repeating timer from posting again once the page has
                    // been closed.
                    finish();
                    mTimer.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue when the page is destroyed.
        mQueue.stop();
    }
}
