/*
 * Sends the text typed into the feedback box to the server as a POST and, on success, clears it
 * and closes the screen after a short delay. A tap on the submit button runs commitAdviceFeedback,
 * which hides the keyboard, rejects empty input, disables the button, shows a progress dialog and
 * queues a Volley request. The response listener passes the server code to onHandleServerCode with
 * this activity as handler, whose handlerServerCode re-enables the button for a negative code. A
 * network error replaces the form with an error view whose reload action submits again. The
 * request queue built in onCreate is stopped in onDestroy.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.HashMap;
import java.util.Map;

/**
 * 建议反馈
 */
public class AdviceFeedbackActivity extends BaseActivity implements
        View.OnClickListener {

	private static final String TAG = AdviceFeedbackActivity.class
			.getSimpleName();
	
	/**
	 * Appended to Configuration.APPURL for the request URL and also passed as the api name to
	 * onHandleServerCode, so handlerServerCode can recognise replies to this request.
	 */
	private static final String COMMIT_ADVICE_FEEDBACK_API_PATH = "/Order/FeedBackNewVersion";

	private RequestQueue mQueue;
	private InputMethodManager imm;
	private TextView mTvReturn;
	private TextView mTvTitle;
	private TextView mTvAdviceFeedback;
	private Button mBtnAdviceFeedback;
	private ErrorView mErrorView;
	private View mContentView;

	/**
	 * Replaced on each submit and dismissed by whichever listener runs: the response listener in
	 * its finally block, the error listener at its start.
	 */
	private Dialog progressDialog;

	/**
	 * Rebuilt on every submit, so no field from an earlier attempt is carried over.
	 */
	private Map<String, Object> mParams;
	
	/**
	 * Delay of 2000 ms between the success toast and leaving the screen.
	 */
	private static final int DIALOG_DISPLAY_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.a_advice_feedback);

		initTitleView();// init titleView
		initAdviceFeedbackView();
		initNetworkFailedView();

		mQueue = Volley.newRequestQueue(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(this, R.string.page_title_advice_feedback);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticsUtil.onPageEnd(this, R.string.page_title_advice_feedback);
	};

	private void initAdviceFeedbackView() {
		mTvAdviceFeedback = (TextView) this
				.findViewById(R.id.tv_advice_feedback);
		mBtnAdviceFeedback = (Button) this
				.findViewById(R.id.btn_advice_feedback);
		mBtnAdviceFeedback.setOnClickListener(this);
	}

	private void initTitleView() {
		mTvReturn = (TextView) this.findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);

		mTvTitle = (TextView) this.findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.customer_feedback));
	}

	private void initNetworkFailedView() {
		mErrorView = (ErrorView) findViewById(R.id.ev_feedback_error_view);
		mContentView = findViewById(R.id.sv_feedback_content_view);
	}

	private void showNetErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		// Reload hides the error view and submits again; the typed text is still in
		// mTvAdviceFeedback because the form was only hidden.
		mErrorView
				.setReloadListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showContentView();
						commitAdviceFeedback();
					}
				});
	}

	private void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mTvReturn == v) {
			this.onBackPressed();
		} else if (mBtnAdviceFeedback == v) {
			this.commitAdviceFeedback();
            StatisticsUtil.onEvent(this,
                    R.string.dyd_event_advice_feedback_input_adivce);
		}
	}

	private void commitAdviceFeedback() {
		// 隐藏键盘
		this.hideKeyboard();
		if (checkFeedbackAdvice()) {
			// Blocks a second tap from queueing a duplicate request. The catch block below
			// re-enables it, and so does handlerServerCode for a negative code.
			mBtnAdviceFeedback.setClickable(false);
			progressDialog = ProgressUtil.showProgressDialog(this,
					R.string.is_loading);

			mParams = new HashMap<String, Object>();
			mParams.put("fklx", 0);
			mParams.put("fkly", 1);
			mParams.put("fknr", mTvAdviceFeedback.getText().toString());
			// When no member info is stored, the push client id from DydApplication is added under
			// the key serial.
			if (PreferenceUtil.getMemberInfo() == null) {
				mParams.put("serial", DydApplication.sPushClientId);
			}
			// The parameters pass through AuthUtil.convertAuth before being sent. Only one of the
			// two listeners below runs for this request.
			CustomRequest request = new CustomRequest(Request.Method.POST, Configuration.APPURL + COMMIT_ADVICE_FEEDBACK_API_PATH, AuthUtil.convertAuth(mParams), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						XXLog.i(TAG, response);

						JsonObject json = JsonUtil.parseStringtoJSON(response);
						int code = JsonUtil.getCode(json);
						if(JsonUtil.isReqeustSuccess(code)){
							mTvAdviceFeedback.setText("");
							ToastUtil.showMessage(AdviceFeedbackActivity.this, R.string.success_advice_feedback);

							// Posts the close to the main thread after DIALOG_DISPLAY_TIME, so the
							// success toast is visible before the screen goes away.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									onBackPressed();
									finish();
								}
							}, DIALOG_DISPLAY_TIME);

                            StatisticsUtil.onEvent(
                                AdviceFeedbackActivity.this,
                                R.string.dyd_event_advice_feedback_success);
						}

						// Runs for every parsed code, success or not. For this path, a code below
						// zero re-enables the button through handlerServerCode.
						onHandleServerCode(code, json, COMMIT_ADVICE_FEEDBACK_API_PATH);
					} catch(Exception e) {
						XXLog.e(TAG, "GET_SERVICE_API_PATH", e);
						mBtnAdviceFeedback.setClickable(true);
					} finally {
						// Dismisses the dialog whether parsing succeeded or threw.
						progressDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					ToastUtil.showMessage(AdviceFeedbackActivity.this,
							R.string.tip_net_error);
					showNetErrorView();
				}
			});
			mQueue.add(request);
		}
	}
	
	private void hideKeyboard() {
		// getCurrentFocus is null when no view has focus; in that case nothing is hidden.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows a toast and returns false when StringUtil.isNullorBlank reports the text. Otherwise
	 * returns true, and the caller goes on to send.
	 */
	private boolean checkFeedbackAdvice() {
		String content = mTvAdviceFeedback.getText().toString();
		boolean checkContent = true;

		if (StringUtil.isNullorBlank(content)) {
			ToastUtil.showMessage(this,
					getString(R.string.feedback_advice_is_empty));
			checkContent = false;
		}
		return checkContent;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean handlerServerCode(int code, JsonObject data,
			String api) {
		// Only negative codes for this path re-enable the button. Every code is still passed to
		// the base class, whose default returns false.
		if(COMMIT_ADVICE_FEEDBACK_API_PATH.equals(api) && code < 0) {
			mBtnAdviceFeedback.setClickable(true);
		}
		return super.handlerServerCode(code, data, api);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
