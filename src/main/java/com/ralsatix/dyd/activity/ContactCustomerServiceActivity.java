/*
 * Shows how to reach customer service. On each resume the phone, QQ, WeChat and hotline fields are
 * first filled from application-level values. A POST to the service-info endpoint then overwrites
 * the first three with the server's values on a success code, or shows the server's message
 * otherwise. A request failure switches to an error view whose reload retries. The activity is its
 * own click listener for the back button and two dial icons, and progressDialog is shared between
 * getService and its callbacks.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.ServiceInfo;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.response.GetServiceInfoResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import org.json.JSONObject;

public class ContactCustomerServiceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ContactCustomerServiceActivity.class.getSimpleName();

	private TextView mTvReturn, mTvTitle, mTvServicePhone, mTvServiceQq, mTvServiceWeixin, mTvHotLinePhone;

	private ErrorView mErrorView;

	private View mContentView;

	private RequestQueue mQueue;

	private ImageView mIvServiceRingup, mIvHotLineRingup;

	private static final String GET_SERVICE_API_PATH = "/User/GetKh";

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.a_contact_customer_service);
		initTitleView();
		initContactCustService();
		initNetworkFailedView();
		// Each screen has its own queue, which is cancelled in onStop and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
	}

	private void initContactCustService() {
		mTvServicePhone = (TextView) findViewById(R.id.tv_contact_cust_service_phone);
		mTvServiceQq = (TextView) findViewById(R.id.tv_contact_cust_service_qq);
		mTvServiceWeixin = (TextView) findViewById(R.id.tv_contact_cust_service_weixin);
		mIvServiceRingup = (ImageView) findViewById(R.id.iv_contact_cust_service_ringup);
		mIvServiceRingup.setOnClickListener(this);
		mTvHotLinePhone = (TextView) findViewById(R.id.tv_join_hot_line_phone);
		mIvHotLineRingup = (ImageView) findViewById(R.id.iv_join_hot_line_ringup);
		mIvHotLineRingup.setOnClickListener(this);
	}

	private void initTitleView() {
		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.contact_customer_service));
	}

	private void initNetworkFailedView() {
		mErrorView = (ErrorView) findViewById(R.id.ev_service_error_view);
		mContentView = findViewById(R.id.sv_service_content_view);
	}

	private void showNetErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		mErrorView.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContentView();
				getService();
			}
		});
	}

	private void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	private void getService() {
		progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
		// No parameter map is passed, only null.
		mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + GET_SERVICE_API_PATH, AuthUtil.convertAuth(null), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							XXLog.i(TAG, response);
							JSONObject json = new JSONObject(response);
							// A missing or non-integer "code" makes getInt throw JSONException.
							// The exception is caught below and logged, and the finally block
							// still dismisses the dialog.
							int code = json.getInt("code");
							if (ErrCode.ERR_SERVER_SUCCESS == code) {
								Gson gson = new Gson();
								GetServiceInfoResponse serviceInfoResponse = gson.fromJson(response, GetServiceInfoResponse.class);
								// If the reply has no data object, the calls below throw into the
								// catch block, and the application-level values stay on screen.
								// The hotline field is never changed by the server reply.
								ServiceInfo serviceInfo = serviceInfoResponse.getData();
								mTvServicePhone.setText(serviceInfo.getPhone());
								mTvServiceQq.setText(serviceInfo.getKfQQ());
								mTvServiceWeixin.setText(serviceInfo.getKfweixin());
							} else {
								// A missing "msg" field also throws and ends in the catch block,
								// so no toast appears.
								String msg = json.getString("msg");
								ToastUtil.showMessage(ContactCustomerServiceActivity.this, msg);
							}
						} catch (Exception e) {
							XXLog.e(TAG, "GET_SERVICE_API_PATH", e);
						} finally {
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A Volley error dismisses the dialog, shows a toast, and switches to the
						// network error view.
						progressDialog.dismiss();
						ToastUtil.showMessage(ContactCustomerServiceActivity.this, R.string.tip_net_error);
						showNetErrorView();
					}
				}
		));
	}

	@Override
	public void onClick(View v) {
		// The three registered views are matched by reference.
		if (mTvReturn == v) {
			onBackPressed();
		} else if (mIvServiceRingup == v) {
			// The number is read from the text view at tap time, so it is either the application
			// value or the server value, whichever was written last. ACTION_DIAL only opens the
			// dialer with the number filled in.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTvServicePhone.getText().toString())));
			StatisticsUtil.onEvent(this, R.string.dyd_event_contact_cust_service_call_service);
		} else if (mIvHotLineRingup == v) {
			// Unlike the service line, tapping the hotline records no statistics event.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTvHotLinePhone.getText().toString())));
		}
	}

	@Override
	protected void onResume() {
		// The fields are refilled from application-level values on every resume, before
		// super.onResume, and the server's values are asked for again (onStop cancels a pending
		// request, and with it the dismissal of its dialog).
		showCustomerServiceInfo();
		getService();
		super.onResume();
		StatisticsUtil.onPageStart(this, R.string.page_title_contact_cust_service);
	}

	private void showCustomerServiceInfo() {
		// These values are the defaults shown before the server replies, and they stay on screen
		// when the request fails.
		mTvServicePhone.setText(DydApplication.getCustomerServicePhone());
		mTvServiceQq.setText(DydApplication.getCustomerServiceQQ());
		mTvServiceWeixin.setText(DydApplication.getCustomerServiceWeiChat());
		mTvHotLinePhone.setText(DydApplication.getJoinHotLine());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsUtil.onPageEnd(this, R.string.page_title_contact_cust_service);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mQueue != null) {
			// The filter returns true for each request, so all queued requests are cancelled.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is created in onCreate, so it is set by this point; stop ends its dispatch
		// threads.
		mQueue.stop();
	}
}
