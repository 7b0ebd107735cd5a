/*
 * Runs a WeChat payment for either an order or a wallet top-up. onCreate reads the order id and
 * flags from the launching intent, and preparedWeixin asks the server for signed prepay data and
 * hands a PayReq to WeChat. WeChat's answer comes back through handleIntent into onResp, which
 * opens the order confirmation or wallet screen and then finishes. onCreate, onPause and
 * onNewIntent set mStatus, and onResume reads it to tell a return that carries WeChat's answer
 * from one that does not. Server failures and cancels go through mHandler, which shows a toast,
 * sets a canceled result and finishes.
 */
package com.brivevel.dyd.shz.activity.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralsatix.dyd.activity.ChargeWalletActivity;
import com.ralsatix.dyd.activity.PaymentConfirmActivity;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.brivevel.dyd.shz.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Handler message codes; msg.obj carries the text shown to the user and returned under the
	 * "msg" extra.
	 */
	public static final int MSG_PAY_RESULT_SUCCESS = 1816;
	public static final int MSG_PAY_RESULT_FAILED = 1817;

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * errCode that onCreate puts on its own PayResp when WeChat is missing, so that onResp picks
	 * the not-installed text.
	 */
	private static final int NOT_INSTALLED = 1814;

	private IWXAPI wxApi;
	private ProgressDialog pDialog;
	private RequestQueue mQueue;
	
	/**
	 * Taken from the "is_order" extra; it picks the order endpoint over the wallet one, and after
	 * payment the order screen over the wallet screen.
	 */
	private boolean mIsOrder = false;
	private String mOrderId = null;
	/**
	 * Taken from the "isMasterOrder" extra; it adds ordertype=1 to the server request and is
	 * passed on to the order page.
	 */
	private boolean mMasterOrder = false;
	
	/**
	 * Records where the latest resume came from; onResume uses it to decide whether to re-read the
	 * intent and whether to report a cancel.
	 */
	private enum PageStatus {
		DEFAULT,
		FROM_CREATE,
		UNKNOWN,
		FROM_WECHAT
	}
	
	private PageStatus mStatus = PageStatus.UNKNOWN;

	/**
	 * Shows a progress dialog that cannot be canceled and posts tid to the server. On code
	 * ERR_SERVER_SUCCESS it copies the seven fields of data into a PayReq and launches WeChat with
	 * it; other outcomes end in MSG_PAY_RESULT_FAILED, which finishes the activity.
	 */
	private void preparedWeixin(String tid) {
		XXLog.i(TAG, "tid:: " + tid);
		pDialog = ProgressDialog.show(this, null, "Loading...", false, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		if (mMasterOrder) {
			params.put("ordertype", "1");
		}
		mQueue.add(new CustomRequest(mIsOrder ? "/TenPay/GetAccessDataAndToken"
				: "/TenPay/GetPocketAccessDataAndToken", AuthUtil.convertAuth(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "dd: " + response);
						pDialog.dismiss();

						try {
							JSONObject jobj = new JSONObject(response);
							// A missing key or malformed JSON throws, lands in the catch below and
							// is reported as server busy.
							if (jobj.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
								JSONObject data = jobj.getJSONObject("data");

								PayReq req = new PayReq();
								req.appId = data.getString("appid");
								req.partnerId = data.getString("partnerid");
								req.prepayId = data.getString("prepayid");
								req.packageValue = data.getString("package");
								req.nonceStr = data.getString("noncestr");
								req.timeStamp = data.getString("timestamp");
								req.sign = data.getString("sign");
								wxApi.sendReq(req);
							} else {
								// The failure text is the server's msg followed directly by its
								// error field, with no separator.
								mHandler.obtainMessage(MSG_PAY_RESULT_FAILED,
										jobj.getString("msg") + jobj.getString("error")).sendToTarget();
							}
						} catch (Exception e) {
							XXLog.e(TAG, "GetPocketAccessDataAndToken", e);
							mHandler.obtainMessage(MSG_PAY_RESULT_FAILED,
									getString(R.string.pay_result_server_busy)).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The dialog must be dismissed here as well, because the network error
						// path never reaches onResponse.
						pDialog.dismiss();
						mHandler.obtainMessage(MSG_PAY_RESULT_FAILED,
								getString(R.string.pay_result_server_busy)).sendToTarget();
					}
				}));
	}

	/**
	 * The extras are read before preparedWeixin or the synthetic onResp call, and both of those
	 * depend on mIsOrder, mOrderId and mMasterOrder.
	 */
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		mQueue = Volley.newRequestQueue(this);
		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_key));
		wxApi.registerApp(getString(R.string.wechat_app_key));
		
		
		Intent intent = getIntent();
		boolean wxInstalled = wxApi.isWXAppInstalled();
		XXLog.i(TAG, String.format("WX installed: %s ", wxInstalled));
		wxApi.handleIntent(intent, this);
		
		mOrderId = intent.getStringExtra("tid");
		mIsOrder = getIntent().getBooleanExtra("is_order", false);
		mMasterOrder = intent.getBooleanExtra("isMasterOrder", false);
		
		XXLog.i(TAG, "mIsOrder:: " + mIsOrder);
		XXLog.i(TAG, "savedInstance:: " + savedInstance);
		
		// Marks a fresh start so that the first onResume does not treat it as a return without an
		// answer.
		mStatus = PageStatus.FROM_CREATE;
		
		if (!wxInstalled) {
			ToastUtil.showMessage(this, R.string.tip_wx_not_install);
			mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, getString(R.string.tip_wx_not_install));
			// Without WeChat, a made-up pay response with NOT_INSTALLED is sent through onResp so
			// that its failure handling is reused.
			BaseResp resp = new PayResp();
			resp.errCode = NOT_INSTALLED;
			onResp(resp);
		} else {
			preparedWeixin(mOrderId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		XXLog.i(TAG, "-----------onNewIntent-------------");
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(getIntent(), this);
		
		// This runs after onPause has set UNKNOWN and before onResume, so onResume neither
		// re-handles the intent nor reports a cancel.
		mStatus = PageStatus.FROM_WECHAT;
	}

	@Override
	public void onReq(BaseReq req) {
		XXLog.d(TAG, "onReq:: " + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		// RESULT_OK is set for every response that arrives here.
		setResult(Activity.RESULT_OK);
		XXLog.i(TAG, "resptype  " + resp.getType());
		XXLog.i(TAG, "resp.errStr:  " + resp.errStr);
		XXLog.i(TAG, "resp.errCode:  " + resp.errCode);
		// 5: response type of a WeChat pay request
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				ToastUtil.showMessage(this, getString(R.string.pay_result_ok));
				// On success an order goes to the confirmation page with wxPayResult true. A
				// top-up returns to the wallet screen, and CLEAR_TOP removes activities stacked
				// above an existing wallet screen.
				if (mIsOrder) {
					gotoOrderPage(true);
				} else {
					Intent intent = new Intent(this, ChargeWalletActivity.class);
					intent.putExtra("isChargeSuccess", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			} else {
				// Maps WeChat codes to text: -2 is cancel, -5 is unsupported and NOT_INSTALLED is
				// the missing-app tip; any other code keeps the generic failed text.
				int errorId = R.string.pay_result_failed;
				switch (resp.errCode) {
					case -2:
						errorId = R.string.pay_result_cancel;
						break;
					case -5:
						errorId = R.string.pay_result_unspport;
						break;
					case NOT_INSTALLED:
						errorId = R.string.tip_wx_not_install;
						break;
				}
				String txt = getString(errorId);
				
				// For an order, the confirmation page opens even on failure, with wxPayResult
				// false; a top-up only shows the toast.
				if (mIsOrder) {
					gotoOrderPage(false);
				}
				ToastUtil.showMessage(this, txt);
				finish();
			}
		}
	}

	private void gotoOrderPage(boolean isSuc) {
		Intent intent = new Intent(this, PaymentConfirmActivity.class);
		intent.putExtra("orderNo", mOrderId);
		intent.putExtra("payType", Configuration.PAY_TYPE_WEIXIN);
		intent.putExtra("wxPayResult", isSuc);
		intent.putExtra("isMasterOrder", mMasterOrder);
		startActivity(intent);
	}

	/**
	 * Example: launch runs onCreate (FROM_CREATE) and then onResume, with no cancel. When WeChat
	 * opens, onPause sets UNKNOWN. WeChat's answer arrives as onNewIntent (FROM_WECHAT) before
	 * onResume, which then skips both steps. If the user comes back without a new intent, onResume
	 * still sees UNKNOWN and reports a cancel.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// WeChat's answer that onNewIntent brought has been handled there
		if (mStatus != PageStatus.FROM_WECHAT) {
			wxApi.handleIntent(getIntent(), this);
		}
		XXLog.i(TAG, "onResume:: " + getIntent().getExtras());
		PublicUtil.printBundle(getIntent().getExtras());
		XXLog.i(TAG, "mStatus:: " + mStatus);
		// back from WeChat without its answer
		if (mStatus == PageStatus.UNKNOWN) {
			mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, getString(R.string.pay_result_cancel)).sendToTarget();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause counts as leaving for WeChat until onNewIntent or onCreate says otherwise.
		mStatus = PageStatus.UNKNOWN;
	}

	/**
	 * Created on the main thread along with the activity, so Volley callbacks and onResume post
	 * their outcome here; both codes finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String payResult = String.valueOf(msg.obj);
			Intent intent = new Intent();
			intent.putExtra("msg", payResult);
			switch (msg.what) {
			case MSG_PAY_RESULT_SUCCESS:
				setResult(Activity.RESULT_OK, intent);
				WXPayEntryActivity.this.finish();
				XXLog.i(TAG, "MSG_PAY_RESULT_SUCCESS" + "MSG_PAY_RESULT_SUCCESS" + "MSG_PAY_RESULT_SUCCESS" + "MSG_PAY_RESULT_SUCCESS" + "MSG_PAY_RESULT_SUCCESS");

				break;
			// On failure it shows the text as a toast and returns RESULT_CANCELED with the text
			// under "msg".
			case MSG_PAY_RESULT_FAILED:
				ToastUtil.showMessage(WXPayEntryActivity.this, payResult);
				setResult(Activity.RESULT_CANCELED, intent);
				WXPayEntryActivity.this.finish();
				XXLog.i(TAG, "MSG_PAY_RESULT_FAILED" + "MSG_PAY_RESULT_FAILED" + "MSG_PAY_RESULT_FAILED" + "MSG_PAY_RESULT_FAILED");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue so that pending server calls are not dispatched after the
		// activity is gone.
		mQueue.stop();
	}
}
