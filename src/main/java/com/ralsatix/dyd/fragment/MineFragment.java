/*
 * Runs the account tab. Each onResume reads the stored member and shows either the not-logged-in
 * panel or the content panel. For a logged-in member it requests the amount summary from the
 * server. A successful response fills the name, phone, coupon, balance and points labels and the
 * photo, rewrites the stored member's picture URL, and sets the red dots; these also drive the
 * host's tab dot through LoginAble. Row clicks open other activities, two of them only when
 * mMember is set. onViewCreated must have run initViews before onResume touches any view, and
 * onAttach must have captured the host as LoginAble before clicks or red dots use it.
 */
package com.ralsatix.dyd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.AdviceFeedbackActivity;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.ContactCustomerServiceActivity;
import com.ralsatix.dyd.activity.CreditExchangeActivity;
import com.ralsatix.dyd.activity.EditCustomerInfoActivity;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.activity.MessageCenterActivity;
import com.ralsatix.dyd.activity.MineReceiveAddressActivity;
import com.ralsatix.dyd.activity.MyBalanceActivity;
import com.ralsatix.dyd.activity.SystemSettingActivity;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.MineInfo;
import com.ralsatix.dyd.func.LoginAble;
import com.ralsatix.dyd.net.response.GetMineInfoResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CircularImage;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tag for every XXLog call in this class.
	 */
	private static final String TAG = MineFragment.class.getSimpleName();

	private ImageView mIvSetting;
	private LinearLayout mLltEditCutomerInfo;
	private ImageView mIvCustomerPhoto;
	private TextView mTvCustomerName;
	private TextView mTvCustomerPhone;
	private LinearLayout mLlCashCouponAmount;
	private LinearLayout mLlCreditAmount;
	private LinearLayout mLltMyBalance;
	private RelativeLayout mRlReceiveAddress;
	private RelativeLayout mRlMessageCenter;
	private RelativeLayout mRlContactCustomerService;
	private RelativeLayout mRlAdviceFeedback;
	private TextView mTvMineBalance;
	private TextView mTvCashCoupon;
	private TextView mTvIntegral;
	/**
	 * Reused by every click branch; each branch builds a new Intent and passes it straight to
	 * startActivity.
	 */
	private Intent mIntent;
	private ImageView mIvSettingDot;
	private ImageView mIvCouponDot;
	private ImageView mIvJiFenDot;
	private TextView mTvMessageCount;
	private View mContentView;
	private LoginAble mLoginAble;
	/**
	 * Set to true only in showRedDot when bbgx is over zero, and passed to the settings screen as
	 * hasNewVersion.
	 */
	private boolean mHasNewVersion = false;

	/**
	 * Recomputed on every onResume from the stored member; onHiddenChanged reads it to decide
	 * whether to refresh.
	 */
	private boolean isLoggedIn;
	private LinearLayout mLlNotLogin;
	private LinearLayout mLlHaveLogin;
	private Button mbtnLogin;
	/**
	 * Snapshot taken in onResume; the receive address and message center clicks check it before
	 * opening their screens.
	 */
	private Member mMember;
	private ErrorView mErrorView;
	// 当前用户是否有输入邀请码
	private int mIsUpInviter;
	/**
	 * Filled from byqyhxm on each successful response and passed to the edit screen as
	 * custInviter.
	 */
	private String mCustInviter;
	/**
	 * Holds the dialog from the latest mineInfo call; it is dismissed when the request ends and
	 * again on pause.
	 */
	private Dialog progressDialog;
	private Button mBtnTest;
	/**
	 * Built here so it exists before any response reaches displayImage.
	 */
	private DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same default drawable covers both loading and an empty URI; resetViewBeforeLoading
		// clears the old photo before a new one loads, and results are cached in memory and on
		// disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_pic_urer_default)
				.showImageForEmptyUri(R.drawable.ic_pic_urer_default)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		return inflater.inflate(R.layout.a_mine, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(getActivity(), R.string.page_title_mine);
		// Read on every resume, so a login or logout made on another screen shows up when the user
		// returns to this one.
		mMember = PreferenceUtil.getMemberInfo();
		isLoggedIn = mMember != null;
		if (mMember == null) {
			showNotLoginView();
			// 未登录时没有未读消息数据
			mErrorView.getCustServiceInfo();
			mTvMessageCount.setText("");
			mTvMessageCount.setVisibility(View.GONE);
		} else {
			showContentView();
			// Only a logged-in member triggers the server request.
			mineInfo();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Refreshes only when the fragment becomes visible and isLoggedIn is set (by onResume, while a
		// member is logged in); hiding it does nothing.
		if (!hidden) {
			if (isLoggedIn) {
				showContentView();
				mineInfo();
			}
		}
	}

	/**
	 * Only swaps the two login panels; the visibility of mContentView and mErrorView is left as it
	 * was.
	 */
	private void showNotLoginView() {
		mLlHaveLogin.setVisibility(View.GONE);
		mLlNotLogin.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsUtil.onPageEnd(getActivity(), R.string.page_title_mine);
		// Null check is needed because progressDialog is assigned only once mineInfo has run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before the listeners are set, because initViews assigns the fields used below.
		initViews();
		mIvSetting.setOnClickListener(this);
		mLltEditCutomerInfo.setOnClickListener(this);
		mLlCashCouponAmount.setOnClickListener(this);
		mLlCreditAmount.setOnClickListener(this);
		mLltMyBalance.setOnClickListener(this);
		mRlReceiveAddress.setOnClickListener(this);
		mRlMessageCenter.setOnClickListener(this);
		mRlContactCustomerService.setOnClickListener(this);
		mRlAdviceFeedback.setOnClickListener(this);
		mLlNotLogin.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);

	}

	/**
	 * Looks views up through getView(), so it works only after onCreateView has returned the
	 * inflated layout. The photo view is cast to CircularImage but stored as an ImageView.
	 */
	private void initViews() {
		mIvSetting = (ImageView) getView().findViewById(
				R.id.iv_mine_title_setting);
		mLltEditCutomerInfo = (LinearLayout) getView().findViewById(
				R.id.ll_mine_edit_cust_info);
		mIvCustomerPhoto = (CircularImage) getView().findViewById(
				R.id.iv_mine_customer_photo);
		mTvCustomerName = (TextView) getView().findViewById(
				R.id.tv_mine_customer_name);
		mTvCustomerPhone = (TextView) getView().findViewById(
				R.id.tv_mine_customer_phone);
		mTvCashCoupon = (TextView) getView().findViewById(
				R.id.tv_mine_cash_coupon); // 现金券数量
		mTvIntegral = (TextView) getView().findViewById(R.id.tv_mine_integral);// 积分数量
		mLlCashCouponAmount = (LinearLayout) getView().findViewById(
				R.id.ll_mine_cash_coupon_amount); // 现金券数量
		mLlCreditAmount = (LinearLayout) getView().findViewById(
				R.id.ll_mine_credit_amount);
		mLltMyBalance = (LinearLayout) getView().findViewById(
				R.id.ll_mine_my_balance);
		mRlReceiveAddress = (RelativeLayout) getView().findViewById(
				R.id.rl_mine_receive_address);
		mRlMessageCenter = (RelativeLayout) getView().findViewById(
				R.id.rl_mine_message_center);
		mRlContactCustomerService = (RelativeLayout) getView().findViewById(
				R.id.rl_mine_contact_customer_service);
		mRlAdviceFeedback = (RelativeLayout) getView().findViewById(
				R.id.rl_mine_advice_feedback);
		mTvMineBalance = (TextView) getView().findViewById(
				R.id.tv_mine_my_balance);
		// 无登录view
		mLlNotLogin = (LinearLayout) getView().findViewById(
				R.id.ll_mine_not_login);
		// 已登录view
		mLlHaveLogin = (LinearLayout) getView().findViewById(
				R.id.ll_mine_have_login);
		mbtnLogin = (Button) getView().findViewById(R.id.btn_mine_login);
		// 消息小红点提示显示
		mIvSettingDot = (ImageView) getView().findViewById(R.id.iv_setting_dot);
		mIvCouponDot = (ImageView) getView().findViewById(R.id.iv_coupon_dot);
		mIvJiFenDot = (ImageView) getView().findViewById(R.id.iv_jifen_dot);
		mTvMessageCount = (TextView) getView().findViewById(
				R.id.tv_not_read_message_count);
		mErrorView = (ErrorView) getView().findViewById(R.id.error_view);
		mContentView = getView().findViewById(R.id.content_view);
		mBtnTest = (Button) getView().findViewById(R.id.btn_mine_link_test);
		mBtnTest.setOnClickListener(this);
		// The test button is visible only when PublicUtil.isTestApp reports a test build.
		mBtnTest.setVisibility(PublicUtil.isTestApp(getActivity()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The reload listener calls mineInfo again; a successful response then calls showContentView,
	 * which hides this error view.
	 */
	private void showNetErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		mErrorView.setReloadListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mineInfo();
			}
		});
	}

	private void showLoginView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.LOGIN);
	}

	/**
	 * Sets all four containers, so it undoes both showNotLoginView and the error view states.
	 */
	private void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mLlNotLogin.setVisibility(View.GONE);
		mLlHaveLogin.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	// 请求接口，获取消息，优惠券，积分等数量
	private void mineInfo() {
		// The parameters carry the current app version and the literal vertype "android", and pass
		// through AuthUtil.convertAuth before being sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ver",
				PublicUtil.getCurrentAppVersion(getActivity()));
		params.put("vertype", "android");
		// Shown before the request is queued; the finally block or the error listener dismisses
		// it.
		progressDialog = ProgressUtil.showProgressDialog(getActivity(), 0);
		DydApplication.getRequestQueue().add(
				new CustomRequest("/Common/FGetUserAmountInfo", AuthUtil
						.convertAuth(params), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							XXLog.d(TAG, response);
							JsonParser jsonParser = new JsonParser();
							JsonObject jsonObject = jsonParser.parse(response)
									.getAsJsonObject();
							int code = JsonUtil.getCode(jsonObject);
							// Fields are updated only for a success code, but onHandleServerCode
							// below receives every code, success included, with the parsed object
							// and the path.
							if (JsonUtil.isReqeustSuccess(code)) {
								Gson gson = new Gson();
								GetMineInfoResponse mineInfoResponse = gson
										.fromJson(response,
												GetMineInfoResponse.class);
								MineInfo data = mineInfoResponse.getData();
								// 更新用户头像
								Member member = PreferenceUtil.getMemberInfo();
								member.setHeadPicURL(data.getTxurl());
								PreferenceUtil.saveMemberInfo(member);
								mIsUpInviter = data.getSfkxgyqm();
								mCustInviter = data.getByqyhxm();
								// Falls back to yhzh when yhsj is null; for example, if yhsj is
								// null and yhzh is "abc", the phone label shows "abc".
								mTvCustomerPhone.setText(data.getYhsj() != null ? data
										.getYhsj() : data.getYhzh());
								mTvCustomerName.setText(data.getYhxm());
								// Counts go through PreferenceUtil.doubleTrans, while the balance
								// uses PriceUtil.formatPrice.
								mTvCashCoupon.setText(PreferenceUtil
										.doubleTrans(data.getXjqcount()));
								mTvMineBalance.setText(PriceUtil
										.formatPrice(data.getYhye()));

								mTvIntegral.setText(PreferenceUtil
										.doubleTrans(data.getSyjf()));
								ImageLoader.getInstance().displayImage(
										data.getTxurl(), mIvCustomerPhoto,
										mOptions);
								showRedDot(data);
								showContentView();
							}
							onHandleServerCode(code, jsonObject,
									"/Common/FGetUserAmountInfo");
						} catch (Exception e) {
							XXLog.e(TAG, "AMOUNTINFO_API_PATH", e);
							StatisticsUtil.reportError(getActivity(), e);
						} finally {
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A Volley failure dismisses the dialog, reports the error and swaps to
						// the network error view with a reload action.
						progressDialog.dismiss();
						StatisticsUtil.reportError(getActivity(), arg0);
						showNetErrorView();
					}

				}));
	}

	/**
	 * Each of the four counters shows its own indicator when it is above zero. The tab dot is
	 * shown if any counter is above zero and hidden only when all four are zero or less. Example:
	 * xyhq 0, xjf 0, xmsg 3, bbgx 0 shows the message badge "3" and the tab dot.
	 */
	private void showRedDot(MineInfo mineInfo) {
		boolean showMineTabRedDot = false;
		if (mineInfo.getXyhq() > 0) {
			mIvCouponDot.setVisibility(View.VISIBLE);
			showMineTabRedDot = true;
		} else {
			mIvCouponDot.setVisibility(View.GONE);
		}

		if (mineInfo.getXjf() > 0) {
			mIvJiFenDot.setVisibility(View.VISIBLE);
			showMineTabRedDot = true;
		} else {
			mIvJiFenDot.setVisibility(View.GONE);
		}

		if (mineInfo.getXmsg() > 0) {
			mTvMessageCount.setVisibility(View.VISIBLE);
			// The badge shows the raw count as text.
			mTvMessageCount.setText(String.valueOf(mineInfo.getXmsg()));
			showMineTabRedDot = true;
		} else {
			mTvMessageCount.setVisibility(View.GONE);
		}

		if (mineInfo.getBbgx() > 0) {
			mIvSettingDot.setVisibility(View.VISIBLE);
			mHasNewVersion = true;
			showMineTabRedDot = true;
		} else {
			mIvSettingDot.setVisibility(View.GONE);
		}

		if (showMineTabRedDot) {
			mLoginAble.showMineTabRedDot();
		} else {
			mLoginAble.hiddenMineTabRedDot();
		}
	}

	private void showDialog(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title).setMessage(msg)
				.setNegativeButton(R.string.dialog_confirm_button, null)
				.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any unknown id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_mine_link_test: // API 链接测试
			mIntent = new Intent(getActivity(), HtmlPageLoaderActivity.class);
			mIntent.putExtra("url", "file:///android_asset/html/api_test.html");
			mIntent.putExtra("title", "API 链接测试");
			startActivity(mIntent);
			break;
		case R.id.iv_mine_title_setting: // 系统设置
			mIntent = new Intent(getActivity(), SystemSettingActivity.class);
			// Most targets get the extra "data" set to "MineActivity".
			mIntent.putExtra("data", "MineActivity");
			mIntent.putExtra("hasNewVersion", mHasNewVersion);
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_setting);
			break;

		case R.id.ll_mine_edit_cust_info: // 编辑用户信息
			mIntent = new Intent(getActivity(), EditCustomerInfoActivity.class);
			// Passes the text currently shown, so the values come from the last successful
			// response or from the layout's own text.
			mIntent.putExtra("custName", mTvCustomerName.getText().toString());
			mIntent.putExtra("custPhone", mTvCustomerPhone.getText().toString());
			mIntent.putExtra("isUpInviter", mIsUpInviter);
			mIntent.putExtra("custInviter", mCustInviter);
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_cust_info);
			break;

		case R.id.ll_mine_cash_coupon_amount: // 现金券
			mIntent = new Intent(getActivity(), CashCouponActivity.class);
			mIntent.putExtra("data", "MineActivity");
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_cash_coupon);
			break;

		case R.id.ll_mine_credit_amount: // 积分
			mIntent = new Intent(getActivity(), CreditExchangeActivity.class);
			mIntent.putExtra("data", "MineActivity");
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_credit);
			break;

		case R.id.ll_mine_my_balance: // 我的余额
			mIntent = new Intent(getActivity(), MyBalanceActivity.class);
			mIntent.putExtra("data", "MineActivity");
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_balance);
			break;
		// The not-logged-in panel and the login button share a case and both hand off to the
		// host's showLoginView.
		case R.id.ll_mine_not_login:
		case R.id.btn_mine_login:// 未登录
			mLoginAble.showLoginView();

			break;

		case R.id.rl_mine_receive_address: // 我的收货地址
			// Gated on mMember as read in the last onResume; without a member the host's login
			// view is shown instead.
			if (mMember != null) {
				mIntent = new Intent(getActivity(),
						MineReceiveAddressActivity.class);
				mIntent.putExtra("data", "MineActivity");
				startActivity(mIntent);
				StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_receive_address);
			} else {
				mLoginAble.showLoginView();
			}

			break;

		case R.id.rl_mine_message_center: // 消息中心
			if (mMember == null) {
				mLoginAble.showLoginView();
			} else {
				mIntent = new Intent(getActivity(), MessageCenterActivity.class);
				mIntent.putExtra("data", "MineActivity");
				startActivity(mIntent);
				StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_message_center);
			}
			break;

		// Contact and feedback open without any login check.
		case R.id.rl_mine_contact_customer_service: // 联系客服
			mIntent = new Intent(getActivity(),
					ContactCustomerServiceActivity.class);
			mIntent.putExtra("data", "MineActivity");
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_contact_cust_service);
			break;

		case R.id.rl_mine_advice_feedback: // 意见反馈
			mIntent = new Intent(getActivity(), AdviceFeedbackActivity.class);
			mIntent.putExtra("data", "MineActivity");
			startActivity(mIntent);
			StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_mine_advice_feedback);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement LoginAble fails the cast, which is rethrown as
			// IllegalArgumentException so attaching fails at once.
			mLoginAble = (LoginAble) activity;
		} catch (Exception e) {
			throw new IllegalArgumentException("No implement LoginAble ");

		}
	}
}
