/*
 * Builds the settings screen: title, app rating, logout, cache clearing, version check, version
 * label and user agreement rows, all wired up in onCreate through initView. The Volley queue
 * created in onCreate carries the version-check, logout and device-report requests, and onDestroy
 * stops it. mHandler serves two paths: it counts rapid taps on the title bar to open a build-info
 * screen, and it resets that count after a pause. Logout is a chain: a confirm dialog, then
 * logout(), then removeMemberInfo() on a successful server code. mBtnLogout stays unclickable from
 * the tap until the dialog is dismissed or the request finishes.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.applicationclass.AppVersionModel;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.response.VersionCheckResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CancelAllRequestFilter;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.download.XDownloadUtilV2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SystemSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = SystemSettingActivity.class
			.getSimpleName();

	private static final String LOGOUT_API = "/OAuth/LoginOut";
	private static final String UPDATE_USER_NEWS_API = "/Common/FUpdateUserNews";

	/** 清除的缓存大于此值时才显示大小 */
	private static final int DEFAULT_CACHE_SIZE = 32;

	private TextView mTvTitle;
	private TextView mTvReturn;

	/**
	 * Taken from the launching intent's "hasNewVersion" extra; it only changes the label text and
	 * never triggers a check by itself.
	 */
	private boolean mHasNewVersion;
	private TextView mTvNewVersion;

	private Button mBtnLogout;

	private LinearLayout mLLtUserAggreement;
	// 添加评价
	private LinearLayout mLLtPingJia;

	private ViewGroup mVgCheckNewVersion;
	private ViewGroup mVgClearCache;

	private RequestQueue mRequestQueue;

	private Dialog progressDialog;

	private LinearLayout mllSysSetingTitle;

	/** 点击次数 */
	private int mClickCount = 0;
	/** 点击8次显示信息 */
	private static final long ACTIVITY_CLICK_INTERVAL = 300L;
	/**
	 * Value that CLEAR_CLICK_COUNT restores the counter to; it is not a message code.
	 */
	private static final int CLICK_COUNT = 0;
	private static final int MIN_CLICK_COUNT = 8;
	private static final int CLEAR_CLICK_COUNT = 2;
	private static final int SHOW_BUILD_INFO = 1;

	/** 创建系统设置 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.a_system_setting);

		mHasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);

		// This queue belongs to the activity and is stopped in onDestroy, so requests added here
		// do not outlive the screen.
		mRequestQueue = Volley.newRequestQueue(this);

		initView();

		// Reports the device type to the server each time the screen is created; the response is
		// only logged.
		updateUserNews();
	}

	/** 初始化控件 */
	private void initView() {
		initTitleView();
		initPingJiaView();
		initLogoutView();
		initClearCacheView();
		initCheckVersionView();
		initVersionView();
		initAgreementView();
	}

	/** 显示版本号和对Version 进行8次点击显示版本信息 */
	private void initVersionView() {
		TextView version = (TextView) findViewById(R.id.tv_system_setting_version_name);
		version.setText(getString(R.string.app_version,
				PublicUtil.getAppVersionName()));
		mllSysSetingTitle = (LinearLayout) findViewById(R.id.ll_sys_setting_title);
		mllSysSetingTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap restarts the 300 ms reset timer, so eight taps with less than 300 ms
				// between each pair open BuildInfoActivity. With a 400 ms gap after tap 5, the
				// count drops to 0 and eight more quick taps are needed. Removing SHOW_BUILD_INFO
				// first keeps at most one launch message pending.
				mClickCount++;
				mHandler.removeMessages(CLEAR_CLICK_COUNT);
				mHandler.removeMessages(SHOW_BUILD_INFO);
				mHandler.sendEmptyMessageDelayed(CLEAR_CLICK_COUNT,
						ACTIVITY_CLICK_INTERVAL);
				if (mClickCount >= MIN_CLICK_COUNT) {
					mHandler.sendEmptyMessage(SHOW_BUILD_INFO);
				}
			}
		});

	}

	/**
	 * Created with the activity, so it runs on the main thread. That is why the tap counter is
	 * changed without locking and startActivity can be called here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUILD_INFO:
				Intent intent = new Intent(SystemSettingActivity.this,
						BuildInfoActivity.class);
				startActivity(intent);
				break;
			case CLEAR_CLICK_COUNT:
				mClickCount = CLICK_COUNT;
				break;
			default:
				break;
			}
		}
	};

	/** 初始化标题View */
	private void initTitleView() {

		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.system_setting));
	}

	/** 初始化评论的View */
	private void initPingJiaView() {
		mLLtPingJia = (LinearLayout) findViewById(R.id.llt_ping_jia_dyd);
		mLLtPingJia.setOnClickListener(this);
	}

	/** 初始化退出登录首页View */
	private void initLogoutView() {
		mBtnLogout = (Button) findViewById(R.id.btn_member_logout);
		mBtnLogout.setOnClickListener(this);
		// 判断用户是否登录，如果没有登录的话不显示退出按钮
		if (PreferenceUtil.getMemberInfo() != null) {
			mBtnLogout.setVisibility(View.VISIBLE);
		}
	}

	/** 显示用店协议的View */
	private void initAgreementView() {
		mLLtUserAggreement = (LinearLayout) findViewById(R.id.llt_user_agreement);
		mLLtUserAggreement.setOnClickListener(this);
	}

	/** 清除缓存View */
	private void initClearCacheView() {
		mVgClearCache = (ViewGroup) findViewById(R.id.llt_clean_cache);
		mVgClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 点击清理的时候耗时，单开线程
				new Thread(new Runnable() {

					@Override
					public void run() {
						String cacheUnit = "KB";

						File cacheDir = ImageLoader.getInstance()
								.getDiskCache().getDirectory();
						float size = PublicUtil.folderSize(cacheDir);
						// Scales the size down by 1024 at most twice; only the second step
						// switches the unit. For example, 3,000,000 becomes about 2929.7 "KB" and
						// then about 2.86 "M".
						if (size > 1024) {
							cacheUnit = "KB";
							size /= 1024;
						}
						if (size > 1024) {
							cacheUnit = "M";
							size /= 1024;

						}

						ImageLoader.getInstance().clearDiskCache();
						final float finalFolderSize = size;
						final String finalUnit = cacheUnit;
						v.post(new Runnable() {

							@Override
							public void run() {
								String cacheSize;
								// Any scaled value of 32 or less is reported as "0KB". So the 2.86
								// M example above shows "0KB", while 2929.7 KB would show "
								// 2929.70 KB".
								if (finalFolderSize > DEFAULT_CACHE_SIZE) {
									cacheSize = String.format(" %.2f %s",
											finalFolderSize, finalUnit);
								} else {
									cacheSize = "0KB";
								}

								ToastUtil.showMessage(SystemSettingActivity.this,
										getString(
												R.string.tip_have_clear_cache,
												cacheSize));
							}
						});

						// Called on the background thread after the toast is posted, so the event
						// is recorded whether or not the toast has shown yet.
						StatisticsUtil.onEvent(SystemSettingActivity.this,
								R.string.dyd_event_clear_cash);
					}
				}).start();

			}
		});
	}

	/** 检查版本的View */
	private void initCheckVersionView() {
		mTvNewVersion = (TextView) findViewById(R.id.tv_has_new_version_label);

		if (mHasNewVersion) {
			mTvNewVersion.setText(R.string.has_new_version_app);
		}

		mVgCheckNewVersion = (ViewGroup) findViewById(R.id.llt_check_new_version);
		mVgCheckNewVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling the progress dialog cancels every request in the queue through
				// CancelAllRequestFilter, not just this version check.
				final ProgressDialog dialog = ProgressUtil.showProgressDialog(mContext,
						R.string.common_empty, R.string.common_empty,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								mRequestQueue
										.cancelAll(new CancelAllRequestFilter());
							}
						});

				mRequestQueue.add(new CustomRequest("/OAuth/UpdateApp", AuthUtil.convertAuth(null),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								dialog.dismiss();
								XXLog.d(TAG, "UpdateApp:: " + response);

								Gson gson = new Gson();
								try {
									// Only a success code leads to a dialog. Any other code
									// dismisses the progress dialog and shows nothing. A missing
									// "code" field or bad JSON lands in the catch and shows the
									// failure toast.
									if (new JSONObject(response).getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {

										VersionCheckResponse versionCheckResponse = gson.fromJson(response,
												VersionCheckResponse.class);
										int currentVersion = PublicUtil
												.getCurrentAppVersion(mContext);

										AppVersionModel versionModel = versionCheckResponse.data;
										// A strictly newer server versionCode offers the download.
										// An equal or lower one shows the "current is newest"
										// dialog.
										if (currentVersion < versionModel.versionCode) {
											new AlertDialog.Builder(mContext)
													.setIcon(
															android.R.drawable.ic_dialog_info)
													.setTitle(
															R.string.tip_get_upgrade_version)
													.setMessage(
															versionModel.updateDesc)
													.setPositiveButton(
															R.string.tip_upgread_now,
															new AlertDialog.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	// Hands the whole version model to XDownloadUtilV2,
																	// which gets mContext.
																	downloadApk(versionModel);
																}
															})
													.setNegativeButton(
															R.string.tip_upgread_latter,
															new AlertDialog.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).create().show();
											XXLog.d(TAG, "Find new Version !!");
										} else {

											new AlertDialog.Builder(mContext)
													.setIcon(android.R.drawable.ic_dialog_info)
													.setCancelable(false)
													.setTitle(
															R.string.tip_upgrade_title)
													.setMessage(
															R.string.tip_current_is_newest)
													.setPositiveButton(
															android.R.string.ok,
															new AlertDialog.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															})
													.setCancelable(true)
													.create().show();

										}
									}
								} catch (Exception e) {
									XXLog.e(TAG, "check upgrade failed!!");
									ToastUtil.showMessage(mContext,
											R.string.tip_check_upgrade_failed);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								XXLog.e(TAG, "UpdateApp", error);
								ToastUtil.showMessage(mContext,
										R.string.tip_check_upgrade_failed);
								// The update-version event is recorded only on a network error,
								// not after a successful check.
								StatisticsUtil.onEvent(
										SystemSettingActivity.this,
										R.string.dyd_event_update_version);
							}
						}));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_title_back:
			onBackPressed();
			break;
		case R.id.llt_user_agreement:// 服务协议
			startActivity(new Intent(this, UserAgreementActivity.class));
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_user_agreement);// 统计服务协议
			break;
		case R.id.llt_ping_jia_dyd:	// 评价点呀点				
			// 追加跳转market评分界面			
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, uri);			
			goToMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Recorded before the launch attempt, so it counts taps even when the fallback screen
			// opens.
			StatisticsUtil.onEvent(this,
					R.string.dyd_event_user_evaluate);
			
			try {				
				startActivity(goToMarketIntent);	
			}catch(Exception e){
				Intent feedbackIntent = new Intent(this, AdviceFeedbackActivity.class);
				startActivity(feedbackIntent);
			}				
			break;
		case R.id.btn_member_logout:// 登出
			// Disabled until the confirm dialog is dismissed, so repeated taps cannot stack
			// several dialogs.
			mBtnLogout.setClickable(false);
			logoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void downloadApk(AppVersionModel versionModel) {
		XDownloadUtilV2.downloadApk(mContext, versionModel);
	}

	/**
	 * 退出登录对话框
	 */
	private void logoutDialog() {

		// Every way out of the dialog (cancel, the negative button or the positive button)
		// dismisses it. That fires the dismiss listener below, which makes the logout button
		// clickable again.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.confirm_logout)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}

				})
				.setNegativeButton(R.string.dialog_cancel_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_confirm_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StatisticsUtil.onEvent(
										SystemSettingActivity.this,
										R.string.dyd_event_logout);
								// Started before the dialog closes; logout() sets the button
								// clickable again itself when its request ends.
								logout();
								dialog.dismiss();
							}
						}).create();

		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mBtnLogout.setClickable(true);
			}
		});
		dialog.show();
	}

	/**
	 * 注销请求
	 */
	@SuppressWarnings("unchecked")
	private void logout() {
		// Kept in a field so both the success and error callbacks can dismiss it.
		progressDialog = ProgressUtil
				.showProgressDialog(this, R.string.is_logouting);

		mRequestQueue.add(new CustomRequest(LOGOUT_API,
				AuthUtil.convertAuth(null), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						XXLog.d(TAG, "logout:: " + response);
						try {
							JsonObject jsonObject = JsonUtil
									.parseStringtoJSON(response);
							int code = JsonUtil.getCode(jsonObject);
							// Member info is cleared only on a success code. Every code,
							// successful or not, is still passed to onHandleServerCode with the
							// API path.
							if (JsonUtil.isReqeustSuccess(code)) {
								removeMemberInfo();
							}
							onHandleServerCode(code, jsonObject, LOGOUT_API);
						} catch (Exception e) {
							XXLog.e(TAG, "LOGOUT_API", e);
							ToastUtil.showMessage(mContext,
									R.string.logout_failure);
						} finally {
							// Runs even when parsing fails, so the progress dialog never stays up
							// after a response arrives.
							progressDialog.dismiss();
							mBtnLogout.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						XXLog.e(TAG, "LOGOUT_API", error);
						progressDialog.dismiss();
						mBtnLogout.setClickable(true);
						ToastUtil.showMessage(mContext, R.string.tip_net_error);
					}
				}));
	}

	/**
	 * 移除用户信息并且跳转到主首页
	 */
	private void removeMemberInfo() {
		// Saving null is what initLogoutView later reads as "not logged in", which keeps the
		// logout button from being shown.
		PreferenceUtil.saveMemberInfo(null);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清除所有栈内Activity
		startActivity(intent);
		finish();
	}

	/**
	 * 用户手机版本信息
	 */
	private void updateUserNews() {
		// Cancels any earlier request tagged with this path, so only one report is pending at a
		// time.
		mRequestQueue.cancelAll(UPDATE_USER_NEWS_API);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vertype", "android");
		params.put("type", 4);

		// The auth conversion is given a copy, and that copy is what is sent.
		Map<String, Object> realParams = new HashMap<String, Object>(params);
		AuthUtil.convertAuth(realParams);

		CustomRequest request = new CustomRequest(UPDATE_USER_NEWS_API,
				realParams, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						XXLog.d(TAG, "UPDATE_USER_NEWS_API:: " + response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						XXLog.e(TAG, "UPDATE_USER_NEWS_API", error);
					}
				});

		// The tag is what lets the cancelAll call above find this request.
		request.setTag(UPDATE_USER_NEWS_API);
		mRequestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still queued are not processed after the
		// activity is gone.
		mRequestQueue.stop();
	}
}
