/*
 * Screen for adding a new receiver address, or for editing an existing one when the launching
 * intent carries extras. It binds to LocationService in onStart and registers a Messenger. On save
 * it sends the typed address for geocoding. The service's reply arrives through IncomingHandler,
 * and on success or the -2 failure it leads to submitAddress or updateAddress. Those methods
 * validate the fields with checkInputText, which also fills the shared params map, and then post
 * the map through a Volley queue to the add or edit endpoint. onStop cancels pending requests,
 * unregisters from the service and unbinds.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.dianyadian.lib.base.utils.Utils;
import com.dianyadian.lib.base.view.dialog.AlertAndForceDialog;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.LocationHistory;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AddAddressActivity.class
			.getSimpleName();
	private TextView mTvTitle;
	private TextView mTvReturn;

	private EditText mEdtName;
	private EditText mEdtPhone;
	private EditText mEdtAddress;
	private Button mBtnSubmit;
	/**
	 * Result of the last geocode reply; checkInputText reads district and coordinates from it, so
	 * a save can only go out after the service has answered.
	 */
	private XXLocation mLocation;
	/**
	 * Kept so that a new location-permission prompt replaces one still showing instead of stacking
	 * on it.
	 */
	private AlertDialog mLocationAlertDialog;

	// Dialog 和 URL
	private Dialog progressDialog;
	/**
	 * Relative paths handed to CustomRequest; the edit call also carries the entry's index.
	 */
	private static final String ADD_ADDRESS_API = "/User/ReceiverAdd";
	private static final String UPDATE_ADDRESS_API = "/User/ReceiverEdit";
	// 请求参数
	private Map<String, Object> params = new HashMap<String, Object>();
	// Failed View
	private ErrorView mErrorView;
	private View mContentView;

	// service
	private Messenger mService;
	/**
	 * Built once in onCreate and reused by every bind in onStart.
	 */
	private Intent mServiceIntent;
	private InputMethodManager imm;

	// 是否是编辑的行为，默认为false，添加新的地址
	private boolean isEditAddressAction;

	// 编辑地址的数据
	private String oldReceiveName, oldReceivePhone, oldProvince, oldCity,
			oldDistrict, oldAddress;
	private double oldLongitude, oldLatitude;
	/**
	 * Position of the edited entry, read from the extras and sent as "index" to the edit endpoint.
	 */
	private int index;
	/**
	 * Guards the one-time field fill in onResume; false until the first resume.
	 */
	private boolean mFieldsFilled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_address);

		initView();

		mServiceIntent = new Intent(this, LocationService.class);
		// Queue owned by this screen: its requests are cancelled in onStop and it is stopped in
		// onDestroy.
		mQueue = Volley.newRequestQueue(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initView() {
		initTitleView();
		initEditView();
		initSubmitView();
		initNetworkFailedView();
	}

	private void initTitleView() {
		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.rd_add_address_title));
	}
	private void initEditView() {
		mEdtName = (EditText) findViewById(R.id.edt_receive_name);
		mEdtPhone = (EditText) findViewById(R.id.edt_receive_phone);
		mEdtAddress = (EditText) findViewById(R.id.edt_address);
	}

	private void initSubmitView() {
		mBtnSubmit = (Button) findViewById(R.id.bt_save_address);
		mBtnSubmit.setOnClickListener(this);
	}

	private void initNetworkFailedView() {
		mErrorView = (ErrorView) findViewById(R.id.ev_add_address_error_view);
		mContentView = findViewById(R.id.sv_add_address);
	}

	/**
	 * Swaps the form for the network error view. Its reload button re-runs the same save with the
	 * current field text and the mLocation from the last reply, without asking the service again.
	 */
	private void showNetErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);

		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		mErrorView.setReloadListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showContentView();
				if (isEditAddressAction)
					updateAddress();
				else
					submitAddress();
			}
		});
	}

	private void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Closes the soft keyboard first, whichever view was clicked.
		hideKeyboard();

		switch (v.getId()) {
		case R.id.tv_common_title_back:
			onBackPressed();

			break;

		// Saving starts with a geocode request; the actual submit or update runs only when the
		// service replies, in onLocationSuccess or onLocationFailed.
		case R.id.bt_save_address:
			// 通过Geocode获取位置
			requestGeocode(mEdtAddress.getText().toString());
			break;

		}
	}

	private void hideKeyboard() {
		// Nothing to hide when no view holds focus or the focused view has no window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 新添地址
	 */
	private void submitAddress() {
		// checkInputText both validates and rebuilds params, so it must run before the request is
		// built.
		if (checkInputText()) {
			mBtnSubmit.setClickable(false);
			progressDialog = ProgressUtil
					.showProgressDialog(this, R.string.is_submitting);

			// On a success code the screen closes; every code, success included, is then passed to
			// onHandleServerCode.
			mQueue.add(new CustomRequest(ADD_ADDRESS_API, AuthUtil
					.convertAuth(params), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						XXLog.d(TAG, response);
						JsonObject jsonObject = JsonUtil
								.parseStringtoJSON(response);
						int code = JsonUtil.getCode(jsonObject);
						if (JsonUtil.isReqeustSuccess(code)) {
							// 统计
							StatisticsUtil.onEvent(AddAddressActivity.this,
									R.string.dyd_event_add_address_submit);
							ToastUtil.showMessage(AddAddressActivity.this,
									getString(R.string.add_data_success));
							onBackPressed();
						}

						onHandleServerCode(code, jsonObject, ADD_ADDRESS_API);
					} catch (Exception e) {
						XXLog.e(TAG, e.getMessage());
					} finally {
						// Runs after a parse exception too, so the dialog closes and the button is
						// re-enabled whatever the response held.
						progressDialog.dismiss();
						mBtnSubmit.setClickable(true);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport failure shows the error view, whose reload repeats this submit.
					mBtnSubmit.setClickable(true);
					progressDialog.dismiss();
					ToastUtil.showMessage(AddAddressActivity.this,
							R.string.tip_net_error);
					showNetErrorView();
				}
			}));
		}
	}

	/**
	 * 更新地址
	 */
	private void updateAddress() {
		if (checkInputText()) {
			mBtnSubmit.setClickable(false);
			progressDialog = ProgressUtil
					.showProgressDialog(this, R.string.is_submitting);
			// Added after checkInputText because that call clears params; the index tells the edit
			// endpoint which stored address to replace.
			params.put("index", index);
			// Same response handling as submitAddress, but with the edit endpoint, the update
			// statistics event and the update message.
			mQueue.add(new CustomRequest(UPDATE_ADDRESS_API, AuthUtil
					.convertAuth(params), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						XXLog.i(UPDATE_ADDRESS_API, response);
						JsonObject jsonObject = JsonUtil
								.parseStringtoJSON(response);
						int code = JsonUtil.getCode(jsonObject);
						if (JsonUtil.isReqeustSuccess(code)) {
							// 统计
							StatisticsUtil.onEvent(AddAddressActivity.this,
									R.string.dyd_event_add_address_update);
							ToastUtil.showMessage(AddAddressActivity.this,
									getString(R.string.update_data_success));
							onBackPressed();
						}

						onHandleServerCode(code, jsonObject, UPDATE_ADDRESS_API);
					} catch (Exception e) {
						XXLog.e(TAG, e.getMessage());
					} finally {
						progressDialog.dismiss();
						mBtnSubmit.setClickable(true);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mBtnSubmit.setClickable(true);
					progressDialog.dismiss();
					ToastUtil.showMessage(AddAddressActivity.this,
							R.string.tip_net_error);
					showNetErrorView();
				}
			}));
		}
	}

	/**
	 * 
	 * @Title: checkInputText
	 * @Description: 检查输入
	 * @return: 输入是否有效
	 */
	private boolean checkInputText() {
		// Checks run in order and stop at the first failure, which shows a toast and focuses that
		// field; only a full pass rebuilds params and returns true.
		String name = mEdtName.getText().toString();
		String phone = mEdtPhone.getText().toString();
		String address = mEdtAddress.getText().toString();
		if (StringUtil.isNullorBlank(name)) {
			ToastUtil.showMessage(this,
					getString(R.string.receive_name_can_not_empty));
			mEdtName.requestFocus();
		} else if (StringUtil.isNullorBlank(phone)) {
			ToastUtil.showMessage(this,
					getString(R.string.phone_number_is_empty));
			mEdtPhone.requestFocus();
		} else if (!StringUtil.isNullorBlank(phone)
				&& !phone.matches("^[0-9]*$")) {
			// The digits-only pattern is tested on the untrimmed text, so a phone containing any
			// space ends here.
			ToastUtil.showMessage(mContext,
					getString(R.string.tip_phone_type_not_correct));
			mEdtPhone.requestFocus();
		} else {
			// After trimming, isGlobalPhoneNumber must accept the number and it must have at least
			// 8 characters: 13800138000 passes, while 1234567, with 7 digits, falls to the
			// phone_number_is_wrong toast below.
			phone = phone.trim();// 去除空格
			// 手机号码至少8位
			if (PhoneNumberUtils.isGlobalPhoneNumber(phone)
					&& phone.length() >= 8) {
				if (StringUtil.isNullorBlank(address)) {
					ToastUtil.showMessage(this,
							getString(R.string.address_can_not_empty));
					mEdtAddress.requestFocus();
				} else {
					// 更新地址
					if (isEditAddressAction) {
						// In edit mode a save is refused when name, phone and address all equal
						// the values the screen was opened with.
						if (name.equals(oldReceiveName)
								&& phone.equals(oldReceivePhone)
								&& address.equals(oldAddress)) {
							ToastUtil.showMessage(mContext,
									getString(R.string.receive_info_not_change));
							mEdtAddress.requestFocus();
							return false;// 地址无变化
						}
					} else {
						// In add mode a save is refused when there is no app location, or when the
						// trimmed address still equals the located address that onResume may have
						// prefilled, so the user has to enter a receiver address.
						if (DydApplication.sAppLogicLocation == null
								|| address.trim().equals(
										DydApplication.sAppLogicLocation
												.getAddress())) {
							ToastUtil.showMessage(this,
									R.string.input_received_address);
							mEdtAddress.requestFocus();
							return false;// 新添地址
						}
					}

					// params is shared with both request builders, so it is cleared first to drop
					// keys from an earlier attempt, such as index.
					params.clear();
					params.put("rname", name.trim());
					params.put("rmobile", phone);
					params.put("raddress", address.trim());
					if (isEditAddressAction) {
						// Edit keeps the stored province and city but takes district and
						// coordinates from the latest geocode result. Both branches need
						// mLocation, which is set because this check is reached only from
						// onLocationSuccess or from a reload after it.
						params.put("rstate", oldProvince);
						params.put("rcity", oldCity);
						// Dristict是现在活动中定位到的值，统一的
						params.put("rdistrict", mLocation.getDistrict());
						params.put("longitude", mLocation.getLongitude());
						params.put("latitude", mLocation.getLatitude());

					} else {
						params.put("rstate", mLocation.getProvince());
						params.put("rcity", mLocation.getCity());
						params.put("rdistrict", mLocation.getDistrict());
						params.put("longitude", mLocation.getLongitude());
						params.put("latitude", mLocation.getLatitude());
					}
					return true;
				}
			} else {
				ToastUtil.showMessage(this,
						getString(R.string.phone_number_is_wrong));
				mEdtPhone.requestFocus();
			}
		}

		return false;
	}

	/**
	 * 保存地址
	 * 
	 * @param data
	 */
	private void onLocationSuccess(Bundle data) {

		// The XXLocation parcel comes either from the service or from onLocationFailed; it becomes
		// the source for district and coordinates in checkInputText.
		mLocation = (XXLocation) data.getParcelable("key_location");
		String address = mLocation.getAddress();

		LocationHistory history = new LocationHistory();
		double latitude = mLocation.getLatitude();
		double longitude = mLocation.getLongitude();

		data.getDouble("key_locate_longitude");

		history.setLatitude(latitude);
		history.setLongitude(longitude);
		history.setAddress(address);

		// 提交数据
		if (isEditAddressAction)
			updateAddress();
		else
			submitAddress();
	}

	/**
	 * 定位失败
	 * 
	 * @param reason
	 */
	private void onLocationFailed(int reason) {
		// With no app location there is nothing to fall back on, so the user is shown the
		// location-permission prompt.
		if (DydApplication.sAppLogicLocation == null) {
			showSetLocationPrivilege();
		} else {
			// 失败原因为 -2 时，直接使用当前定位的省市区保存
			if (reason == -2) {
				// Example for -2: the address is whatever the user typed, province, city and
				// district are copied from the app location, and longitude and latitude are 0,
				// which is what gets posted.
				Bundle data = new Bundle();

				// address为用户输入的，省市区取自当前定位，经纬度为0
				XXLocation location = new XXLocation(0, 0, mEdtAddress.getText()
						.toString());

				location.city = DydApplication.sAppLogicLocation.city;
				location.district = DydApplication.sAppLogicLocation.district;
				location.province = DydApplication.sAppLogicLocation.province;
				data.putParcelable("key_location", location);
				onLocationSuccess(data);
			} else {
				// Any other reason ends the save with a fixed error toast; no request was started,
				// so the button was never disabled.
				ToastUtil.showMessage(this,
						"\u4fdd\u5b58\u51fa\u9519\u4e86,\u8bf7\u7a0d\u540e\u91cd\u65b0\u5c1d\u8bd5.");
			}
		}

	}

	/**
	 * 打开定位权限开关
	 */
	private void showSetLocationPrivilege() {
		// An open prompt is closed before the new one is built.
		if (mLocationAlertDialog != null && mLocationAlertDialog.isShowing()) {
			mLocationAlertDialog.dismiss();
		}
		// On MIUI V6 the dialog button opens this app's detail page through Utils, using the
		// package name; elsewhere the button only closes the dialog.
		if (DeviceUtil.isMiUIV6()) {
			// miui6
			mLocationAlertDialog = new AlertAndForceDialog(mContext,
					R.string.tip_not_allow_location_ops_title,
					R.string.tip_how_to_allow_location_ops,
					R.string.tip_set_allow_ops,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Utils.startUnInstallDetailPage(mContext,
									mContext.getPackageName());
						}
					});
		} else {
			// common occation
			mLocationAlertDialog = new AlertAndForceDialog(mContext,
					R.string.tip_not_allow_location_ops_title,
					R.string.miuiv6_tips_not_allow_location_ops_tip1_2,
					R.string.tip_set_allow_ops,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		mLocationAlertDialog.show();
	}

	private void requestNewLocation() {
		if (mService != null) {
			// 请求定位
			Message msg = Message.obtain(null, LocationService.MSG_REQUEST_LOCATION);
			try {
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				XXLog.e(TAG, "MSG_REQUEST_LOCATION", e);
			}
		}
	}
	/**
	 * 使用GeoCode
	 * 
	 * @param address
	 */
	private void requestGeocode(String address) {
		// Nothing is sent while mService is null, so a save click then produces no request and no
		// message.
		if (mService != null) {
			// 直接请求Geocode
			Message msg = Message
					.obtain(null, LocationService.MSG_GEOCODE);
			Bundle data = new Bundle();
			data.putString("key_locate_address", address);
			msg.setData(data);
			try {
				// replyTo routes the geocode result back to IncomingHandler.
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				XXLog.e(TAG, "Request_Geocode", e);
			}
		}
	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		// Used both for the back key and after a successful save; the screen always finishes.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Every pending request is cancelled, so no response callback touches the UI after the
		// activity stops; the save button, which a cancelled save never gets back, works again.
		if (mQueue != null) {
			mQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
		mBtnSubmit.setClickable(true);

		// mConnection is set when the activity is constructed, so this always runs. The service is
		// told to drop this client before the binding is released; the next onStart binds again.
		if (mConnection != null) {
			unregister();
			unbindService(mConnection);
		}
	}

	private static class IncomingHandler extends Handler {
		/**
		 * The weak reference lets a reply that arrives after the activity is gone be dropped,
		 * instead of the handler keeping the activity alive.
		 */
		private final WeakReference<AddAddressActivity> mActivity;

		private IncomingHandler(AddAddressActivity activity) {

			mActivity = new WeakReference<AddAddressActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			AddAddressActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case LocationService.MSG_SUCCESS_LOCATION:// 定位成功
					activity.onLocationSuccess(msg.getData());
					break;
				case LocationService.MSG_FAILED_LOCATION:// 定位失败
					// arg1 carries the failure reason; onLocationFailed treats -2 specially.
					activity.onLocationFailed(msg.arg1);

					break;

				default:
					break;
				}
			}
		}
	}

	private void unregister() {
		// Skipped when no Messenger was obtained, since there is nothing to send to.
		if (mService == null) {
			return;
		}
		// 注销定位客户端
		Message msg = Message.obtain(null, LocationService.MSG_UNREGISTER);
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			XXLog.e(TAG, "unregister", e);
		}
	}

	@Override
	protected void onStart() {
		// Binding here and unbinding in onStop ties the connection to the started state;
		// BIND_AUTO_CREATE creates the service if needed.
		super.onStart();

		// 连接服务
		this.bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// On any exception mService is reset to null, which makes requestGeocode and
			// unregister skip sending.
			mService = new Messenger(service);

			try {
				// 客户端绑定服务
				Message msg = Message.obtain(null, LocationService.MSG_REGISTER);
				if (msg == null) {
					mService = null;
				} else {
					// Registration carries replyTo so the service knows where to send location
					// results.
					msg.replyTo = mMessenger;
					mService.send(msg);
				}

			} catch (Exception e) {
				XXLog.w(TAG, "Error connecting to BleService", e);
				mService = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Later geocode requests are skipped while mService stays null.
			mService = null;
		}
	};
	/**
	 * Shared reply address for the register and geocode messages. Its handler uses the looper of
	 * the thread that constructs the activity.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
	private RequestQueue mQueue;

	@Override
	protected void onResume() {
		super.onResume();

		StatisticsUtil.onPageStart(AddAddressActivity.this,
				R.string.page_title_create_address);

		// The fields are filled on the first resume only, so typing survives a trip to another app.
		if (mFieldsFilled) {
			return;
		}
		mFieldsFilled = true;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Any extras at all switch the screen into edit mode.
		if (bundle != null) {
			isEditAddressAction = true;

			// A missing string key reads as null, and a missing double or int reads as 0.
			oldReceiveName = bundle.getString("receiveName");
			oldReceivePhone = bundle.getString("receivePhone");
			oldProvince = bundle.getString("province");
			oldCity = bundle.getString("city");
			oldDistrict = bundle.getString("district");
			oldAddress = bundle.getString("receiveAddress");
			oldLongitude = bundle.getDouble("longitude");
			oldLatitude = bundle.getDouble("latitude");
			index = bundle.getInt("index");

			mTvTitle.setText(getString(R.string.title_edit_address));
			// 设置地址信息
			mEdtName.setText(oldReceiveName);
			setMousePosition(mEdtName);// 设置鼠标
			mEdtPhone.setText(oldReceivePhone);
			setMousePosition(mEdtPhone);// 设置鼠标
			mEdtAddress.setText(oldAddress);
			setMousePosition(mEdtAddress);// 设置鼠标
		} else {
			// 设置初始的定位地址
			if (DydApplication.sAppLogicLocation != null && !StringUtil.isNullorBlank(DydApplication.sAppLogicLocation.getAddress())) {
				mEdtAddress.setText(DydApplication.sAppLogicLocation.getAddress());
				setMousePosition(mEdtAddress);// 设置鼠标
			}
			// 设置个人信息
			Member member = PreferenceUtil.getMemberInfo();
			if (member != null) {
				mEdtName.setText(member.getUsername());
				setMousePosition(mEdtName);// 设置鼠标
				mEdtPhone.setText(member.getPhoneNumber());
				setMousePosition(mEdtPhone);// 设置鼠标
			}
			
		}
	}
	/**
	 * 设置鼠标位置
	 * 
	 * @param view
	 */
	private void setMousePosition(EditText view) {
		// Places the cursor after the last character; text that is not Spannable cannot hold a
		// selection and is left alone.
		CharSequence text = view.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so the dialog does not outlive the visible screen; a later response calls
		// dismiss on the same dialog again.
		if (progressDialog != null)
			progressDialog.dismiss();
		StatisticsUtil.onPageEnd(AddAddressActivity.this,
				R.string.page_title_create_address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch; pending requests were already cancelled in onStop.
		mQueue.stop();
	}
}
