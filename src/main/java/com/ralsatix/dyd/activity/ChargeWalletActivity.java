/*
 * Lets the user charge a wallet balance with Alipay or WeChat Pay. Each edit to the amount field
 * is trimmed to two decimals and capped, then sent to the server as a Volley request that returns
 * the amount to be credited. Submitting builds a prepay order on a worker thread, and the result
 * comes back to mHandler on the main thread, which starts the chosen payment. The
 * WithPaymentActivity callbacks onPaidSuccess and onPaidFailed then record statistics and either
 * show the new balance and go to MainActivity, or close the screen.
 */
package com.ralsatix.dyd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.PaymentAdapter;
import com.ralsatix.dyd.applicationclass.ChargeWalletInfo;
import com.ralsatix.dyd.applicationclass.PaymentType;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.func.PaymentInfo;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.UploadFileUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ChargeSuccessCustAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uses payment start and result callbacks from WithPaymentActivity, and handles all clicks on the
 * amount presets, submit button and back arrow.
 */
public class ChargeWalletActivity extends WithPaymentActivity implements View.OnClickListener {

	private static final String TAG = ChargeWalletActivity.class
			.getSimpleName();
	private TextView mTvUseractualAmount;
	private static final String GET_USER_ACTUAL_AMOUNT_API_PATH = "/Wallet/FGetUseractualAmount";
	private TextView mTvReturn;
	private TextView mTvTitle;
	private Button mBtnCharge;
	private TextView mTvChargeAmount30;
	private TextView mTvChargeAmount50;
	private TextView mTvChargeAmount100;
	private TextView mEtChargeAmount;
	private boolean isChargeSuccess;
	/**
	 * Shown during order submission and dismissed by mHandler after any result message, so every
	 * worker outcome closes it.
	 */
	private ProgressDialog progressDialog;
	private RequestQueue mQueue;
	/**
	 * Kept as a string because checkMostChargeAmount both parses it for the comparison and writes
	 * it back into the amount field.
	 */
	private static final String DEFAULT_CHARGE_MOST_AMOUNT = "10000";
	/**
	 * Delay in milliseconds before the balance dialog closes and the screen moves to MainActivity.
	 */
	private static final long ALERTDIALOG_DISPLAY_TIME = 5000;
	private Intent mIntent;

	/**
	 * Rebuilt from the amount field on each submission; later read by the handler and
	 * onPaidSuccess to compute the balance after the charge.
	 */
	private ChargeWalletInfo mChargeWalletInfo;
	private static final String WALLET_CHARGE_PREPAIORDER_BACK_API = "/Wallet/FWalletChargePrepaiorder";
	/**
	 * Balance passed in through the "currentBalance" intent extra, 0.00 when absent.
	 */
	private double mCurrentBalance;
	/**
	 * Codes sent from the worker thread in walletChargePrepaiorder to mHandler; each value must
	 * stay distinct because handleMessage switches on them.
	 */
	private static final int CHARGE_WALLET_OK = 1;
	private static final int FAILED_CHARGE_WALLET = 2;
	private static final int PARSE_JSON_EXCEPTON = 3;
	private static final int CAN_NOT_CONNEC_NETWORK = 0;
	private InputMethodManager imm;
	private static final String CHARGE_AMOUNT = "chargeAmount";

	private ListView mLvPaymentListView;
	private PaymentAdapter mPaymentAdapter;

	private List<PaymentType> payTypeList = new ArrayList<PaymentType>();
	/**
	 * Holds the type chosen in the list, starting as Alipay to match the pre-checked first row
	 * built by initPayment.
	 */
	private int selectedPayType;
	private static final int MSG_PAY_RESULT_ALI_OK = 1814;
	private static final int MSG_PAY_RESULT_ALI = 4;

	/**
	 * Shared request map, replaced both by getUseractualAmount and by walletChargePrepaiorder
	 * before each request.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private PaymentInfo mPaymentInfo;

	/**
	 * Runs on the main thread, so the worker's results can touch views here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// CHARGE_WALLET_OK carries the order id from the server's "data" field; the failure
			// case carries the server's "msg" text.
			switch (msg.what) {
			case CAN_NOT_CONNEC_NETWORK:
				ToastUtil.showMessage(ChargeWalletActivity.this,
						getString(R.string.cannot_connect_network));
				break;
			case CHARGE_WALLET_OK:
				mPaymentInfo = new PaymentInfo();
				mPaymentInfo.orderId = msg.obj.toString();

				if (selectedPayType == Configuration.PAY_TYPE_ALIPAY) {// 支付宝
					StatisticsUtil.onEvent(ChargeWalletActivity.this,
							R.string.dyd_event_charge_alipay);
					aliCharge(mPaymentInfo.orderId);
				} else {// 微信
					StatisticsUtil.onEvent(ChargeWalletActivity.this,
							R.string.dyd_event_charge_weixin);
					XXLog.i(TAG, "tencentChange"+mEtChargeAmount.getText().toString());
					// The balance after the charge (the amount plus the balance passed in, as
					// onPaidSuccess shows it) is cached before the WeChat payment starts. onStart
					// reads it back when this screen is relaunched with isChargeSuccess set.
					DydApplication.cache(CHARGE_AMOUNT, String.valueOf(
							Double.valueOf(mChargeWalletInfo.getTotalFee()) + mCurrentBalance));
					tencentCharge(mPaymentInfo.orderId);
				}
				break;
			case FAILED_CHARGE_WALLET:
				ToastUtil.showMessage(ChargeWalletActivity.this,
						msg.obj.toString());
				// Opens the balance screen after a refused order without finishing this screen.
				startActivity(new Intent(ChargeWalletActivity.this, MyBalanceActivity.class));
				break;
			case PARSE_JSON_EXCEPTON:
				break;
			case MSG_PAY_RESULT_ALI:
				ToastUtil.showMessage(ChargeWalletActivity.this,
						String.valueOf(msg.obj));
				break;
			default:
				break;
			}
			// Runs for every message, including an unknown code, so the submit button is always
			// re-enabled after a worker reply.
			mBtnCharge.setClickable(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_charge_wallet);
		initView();
		initPaymentListView();
		initPaymentListViewAction();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mCurrentBalance = getIntent().getDoubleExtra("currentBalance",
				0.00);
		mQueue = Volley.newRequestQueue(this);
		mEtChargeAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The filter accepts every request, so any quote still pending for an earlier
				// amount is dropped and only the latest edit gets an answer.
				mQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});

				try {

					// Either check may rewrite the field, which calls this watcher again with the
					// corrected text; the current pass then stops. An empty field passes
					// remain2Decimal but makes Double.valueOf throw, and the catch clears the
					// quoted amount.
					if (remain2Decimal(s.toString())
							&& checkMostChargeAmount(s.toString())) {
						double number = Double.valueOf(s.toString());
						// Skips the request for zero, for example "0" or "0.00".
						if (Math.abs(number) > 0.000001) {
							getUseractualAmount(String.valueOf(number));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mTvUseractualAmount.setText("");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(this, R.string.page_title_charge_wallet);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is read from the intent on every start. When it is true, the cached balance is
		// shown and the screen moves on after the dialog delay.
		isChargeSuccess = getIntent().getBooleanExtra(
				"isChargeSuccess", false);
		if(isChargeSuccess){
			showCustDialog((String) DydApplication.getCachedValue(CHARGE_AMOUNT));
		}
		isChargeSuccess = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsUtil.onPageEnd(this, R.string.page_title_charge_wallet);
	}

	/**
	 * Returns false after cutting the text to two decimals. Example: "12.345" has the point at
	 * index 2 and 3 digits after it, so the field becomes "12.34". A point at index 0, as in
	 * ".123", is not cut.
	 */
	private boolean remain2Decimal(String charge) {
		boolean result = true;
		int idx;
		if ((idx = charge.indexOf('.')) > 0
				&& charge.length() - idx - 1 > 2) {
			String text = charge.substring(0, idx + 3);
			mEtChargeAmount.setText(text);
			setMousePosition();
			result = false;
		}
		return result;
	}

	/**
	 * Compares the absolute value to 10000; above it the field is reset to the limit, the cursor
	 * moves to the end and a notice opens. Text that is not a number throws NumberFormatException
	 * to the caller.
	 */
	private boolean checkMostChargeAmount(String charge) {
		boolean result = true;
		double chargeAmount = Double.valueOf(charge);
		if (Math.abs(chargeAmount) > Double
				.parseDouble(DEFAULT_CHARGE_MOST_AMOUNT)) {
			mEtChargeAmount.setText(DEFAULT_CHARGE_MOST_AMOUNT);
			setMousePosition();
			showDialog(this);
			result = false;
		}
		return result;
	}

	/**
	 * Not cancelable, so the limit notice stays open until its confirm button is pressed.
	 */
	public static void showDialog(Activity context) {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.charge_at_most_10000)
				.setPositiveButton(R.string.dialog_confirm_button, null)
				.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	// 将光标移到文字的末尾
	private void setMousePosition() {
		CharSequence charSequenceText = mEtChargeAmount.getText();
		if (charSequenceText instanceof Spannable) {
			Spannable spanText = (Spannable) charSequenceText;
			Selection.setSelection(spanText, charSequenceText.length());
		}
	}

	private void initPaymentListView() {
		initPayment();
		mLvPaymentListView = (ListView) findViewById(R.id.lv_charge_pay_type);
		mPaymentAdapter = new PaymentAdapter(this, payTypeList);
		mLvPaymentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mLvPaymentListView.setAdapter(mPaymentAdapter);
		mPaymentAdapter.notifyDataSetChanged();
		setListViewHeight();
	}

	/**
	 * Sums the measured heights of every row and fixes the list to that height so all rows show at
	 * once; divider heights are not added.
	 */
	public void setListViewHeight() {
		ListAdapter listAdapter = mLvPaymentListView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, mLvPaymentListView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = mLvPaymentListView
					.getLayoutParams();
			params.height = totalHeight;
			mLvPaymentListView.setLayoutParams(params);
		}
	}

	/**
	 * Fills the list with Alipay checked and WeChat unchecked; it must run before the adapter is
	 * built in initPaymentListView.
	 */
	private void initPayment() {
		selectedPayType = Configuration.PAY_TYPE_ALIPAY;
		payTypeList.add(new PaymentType(Configuration.PAY_TYPE_ALIPAY, R.string.ocp_pay_type_alipay, true));
		payTypeList
				.add(new PaymentType(Configuration.PAY_TYPE_WEIXIN, R.string.ocp_pay_type_weixin, false));
	}

	private void initPaymentListViewAction() {
		mLvPaymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks every row currently shown before checking the tapped one, keeping one
				// visible check mark.
				int count = mLvPaymentListView.getChildCount();
				for (int i = 0; i < count; i++) {
					((CheckedTextView) mLvPaymentListView.getChildAt(i)
							.findViewById(R.id.ct_payment_selected))
							.setChecked(false);
				}
				((CheckedTextView) view.findViewById(R.id.ct_payment_selected))
						.setChecked(true);
				PaymentType payment = (PaymentType) parent
						.getItemAtPosition(position);
				selectedPayType = payment.getPayType();
			}
		});
	}

	/**
	 * Posts the amount and device id to the quote API. On the success code it shows the returned
	 * figure in the actual-amount text; other codes show the server message in a dialog, and
	 * network errors show a toast.
	 */
	private void getUseractualAmount(String value) {
		XXLog.i(TAG, String.valueOf(value));
		if (!value.trim().isEmpty()) {
			params = new HashMap<String, Object>();
			params.clear();
			params.put("total_fee", value);
			params.put("imei", DeviceUtil.id());
			XXLog.i(TAG, "imei:" + DeviceUtil.id());
			mQueue.add(new CustomRequest(Request.Method.POST,
					Configuration.APPURL + GET_USER_ACTUAL_AMOUNT_API_PATH,
					AuthUtil.convertAuth(params), new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							try {
								XXLog.i(TAG, arg0);
								JSONObject jsonObject = new JSONObject(arg0);
								int code = jsonObject.getInt("code");
								if (code == ErrCode.ERR_SERVER_SUCCESS) {
									double data = jsonObject.getDouble("data");
									mTvUseractualAmount
											.setText(String
													.format(getString(R.string.ch_after_charge_amount),
															data));
									return;
								}
								showDialog(jsonObject.getString("msg"));
							} catch (Exception e) {
								XXLog.e(TAG, "GET_USER_ACTUAL_AMOUNT_API_PATH", e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							ToastUtil.showMessage(ChargeWalletActivity.this,
									getString(R.string.cannot_connect_network));
						}
					}));
		}
	}
	/**
	 * Instance overload for server messages; unlike the static limit dialog it can be cancelled.
	 */
	private void showDialog(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title)
				.setMessage(msg)
				.setNegativeButton(R.string.dialog_confirm_button, null)
				.create();
		alertDialog.show();
	}

	private void initView() {
		initTitleView();
		initChargeView();
	}

	private void initTitleView() {
		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(this.getResources().getString(
				R.string.charge_promotion));
	}

	private void initChargeView() {
		mBtnCharge = (Button) findViewById(R.id.btn_submit_charge_amount);
		mBtnCharge.setOnClickListener(this);
		mTvChargeAmount30 = (TextView) findViewById(R.id.tv_charge_amount_30);
		mTvChargeAmount30.setOnClickListener(this);
		mTvChargeAmount50 = (TextView) findViewById(R.id.tv_charge_amount_50);
		mTvChargeAmount50.setOnClickListener(this);
		mTvChargeAmount100 = (TextView) findViewById(R.id.tv_charge_amount_100);
		mTvChargeAmount100.setOnClickListener(this);
		mEtChargeAmount = (EditText) findViewById(R.id.et_charge_amount);
		mTvUseractualAmount = (TextView) findViewById(R.id.tv_user_actual_amount);
	}

	@Override
	public void onClick(View v) {
		// The preset buttons only set the field; the text watcher then requests the quote for the
		// new amount.
		switch (v.getId()) {
		case R.id.tv_charge_amount_100:
			mEtChargeAmount.setText(String.valueOf(100));
			setMousePosition();
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_charge_click_fixed_amount_btn);
			break;
		case R.id.tv_charge_amount_50:
			mEtChargeAmount.setText(String.valueOf(50));
			setMousePosition();
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_charge_click_fixed_amount_btn);
			break;
		case R.id.tv_charge_amount_30:
			mEtChargeAmount.setText(String.valueOf(30));
			setMousePosition();
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_charge_click_fixed_amount_btn);
			break;
		case R.id.btn_submit_charge_amount:
			// The input check runs here and again inside walletChargePrepaiorder, so a
			// custom-amount statistics event can be sent twice per submission.
			if (checkInputValue()) {
				walletChargePrepaiorder();//支付宝、微信支付方式
			}
			break;
		case R.id.tv_common_title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void fillChargeWalletInfo() {
		mChargeWalletInfo = new ChargeWalletInfo();
		mChargeWalletInfo.setTotalFee(mEtChargeAmount.getText().toString());
		mChargeWalletInfo.setImei(DeviceUtil.id());
	}

	/**
	 * Only rejects a blank field; range and decimal limits are enforced by the text watcher. An
	 * amount that differs from all three preset texts is counted as a typed amount.
	 */
	private boolean checkInputValue() {
		boolean result = true;
		if (StringUtil.isNullorBlank(mEtChargeAmount.getText().toString())) {
			ToastUtil.showMessage(this,
					getString(R.string.input_charge_wallet_amount));
			result = false;
		} else {
			String value = mEtChargeAmount.getText().toString();
			if (!mTvChargeAmount100.getText().toString().equals(value)
					&& !mTvChargeAmount50.getText().toString().equals(value)
					&& !mTvChargeAmount30.getText().toString().equals(value)) {
				StatisticsUtil.onEvent(this,
						R.string.dyd_event_charge_input_amount);
			}
		}
		return result;
	}

	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Disables the button and shows a progress dialog before the network call; mHandler undoes
	 * both when the worker posts any result.
	 */
	private void walletChargePrepaiorder() {
		fillChargeWalletInfo();
		hideKeyboard();
		if (checkInputValue()) {
			mBtnCharge.setClickable(false);
			progressDialog = ProgressDialog.show(this, null, getResources()
					.getString(R.string.is_submitting), false, true);
			params = mChargeWalletInfo.toMap();
			// A new single-thread executor per submission; shutdown right after execute lets the
			// queued task finish and then ends the thread.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					XXLog.i(TAG, params.toString());
					// convertAuth and signature are given this copy, not params.
					Map<String, Object> encryMap = new HashMap<String, Object>(
							params);
					AuthUtil.convertAuth(encryMap);
					AuthUtil.signature(encryMap,
							WALLET_CHARGE_PREPAIORDER_BACK_API);

					String resp = UploadFileUtil.uploadFile(Configuration.APPURL
							+ WALLET_CHARGE_PREPAIORDER_BACK_API,encryMap, null);
					XXLog.i(TAG, resp);

					// An empty reply or "-1" from uploadFile is treated as no network.
					if (StringUtil.isNullorBlank(resp) || resp.equals("-1")) {
						mHandler.obtainMessage(CAN_NOT_CONNEC_NETWORK)
								.sendToTarget();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(resp);
							int code = jsonObject.getInt("code");
							if (code == ErrCode.ERR_SERVER_SUCCESS) {
								mHandler.obtainMessage(CHARGE_WALLET_OK,
										jsonObject.getString("data"))
										.sendToTarget();
							} else {
								mHandler.obtainMessage(FAILED_CHARGE_WALLET,
										jsonObject.getString("msg"))
										.sendToTarget();
							}
						} catch (Exception e) {
							XXLog.e(TAG, "WALLET_CHARGE_PREPAIORDER_BACK_API", e);
							mHandler.obtainMessage(PARSE_JSON_EXCEPTON)
									.sendToTarget();
						}
					}
				}
			});
			executor.shutdown();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPaidSuccess(String message) {
		Map<String, String> kvs = new HashMap<String, String>();
		String amount = mEtChargeAmount.getText().toString();
		int idx;
		if ((idx = amount.indexOf(".")) >= 0) {
			amount = amount.substring(0, idx);
		}
		kvs.put("__ct__", amount);
		StatisticsUtil.onEvent(this, R.string.dyd_event_charge_amount, kvs);
		if (selectedPayType == Configuration.PAY_TYPE_ALIPAY) {// 支付宝
			StatisticsUtil.onEvent(ChargeWalletActivity.this, R.string.dyd_event_charge_alipay_success);
			
		} else {// 微信
			StatisticsUtil.onEvent(ChargeWalletActivity.this,
					R.string.dyd_event_charge_weixin_success);
		}
		ToastUtil.showMessage(this, getString(R.string.pay_success));

		final double currentBalance = Double.valueOf(mChargeWalletInfo
				.getTotalFee()) + mCurrentBalance ;
		showCustDialog(String.valueOf(currentBalance));
	}

	@Override
	public void onPaidFailed() {
		if (selectedPayType == Configuration.PAY_TYPE_ALIPAY) {// 支付宝
			StatisticsUtil.onEvent(this, R.string.dyd_event_charge_alipay_failure);
		} else {// 微信
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_charge_weixin_failure);
		}
		ToastUtil.showMessage(this, getString(R.string.pay_failure));
		finish();
	}

	/**
	 * Posts to a Handler created on the calling thread; after ALERTDIALOG_DISPLAY_TIME it closes
	 * the dialog, opens MainActivity on tab 0 and finishes this screen.
	 */
	private void showCustDialog(String balance){
		final ChargeSuccessCustAlertDialog dialog = new ChargeSuccessCustAlertDialog(this);
		dialog.setTitle("您的账户余额");
		dialog.setMessage(balance);				
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				Intent intent = new Intent(ChargeWalletActivity.this, MainActivity.class);
				intent.putExtra("tab_index", 0);
				startActivity(intent);				
				finish();			
				}
			}, ALERTDIALOG_DISPLAY_TIME);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the quote queue so no response reaches this screen's views after it is destroyed.
		mQueue.stop();
	}
}
