/*
 * Shows the signed-in user's orders in a pull-to-refresh list, ten rows per page, and handles the
 * actions on each row. Loading starts from onResume, or from onHiddenChanged when onResume did not
 * load. handlePageData then shows the login prompt, checks for an unfinished order and opens its
 * detail screen, or refetches the pages already shown through orderList. Pulling down reloads page
 * 1 and pulling up appends the next page. Row buttons from the adapter reach mOrderStateAction,
 * which stores the row in mOrderInfo. Cancel and confirm-receipt replies are passed to mHandler,
 * which reloads the list or patches the row.
 */
package com.ralsatix.dyd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.activity.CommentListActivity;
import com.ralsatix.dyd.activity.OrderDetailActivity;
import com.ralsatix.dyd.activity.PayMethodActivity;
import com.ralsatix.dyd.activity.PingjiaActivity;
import com.ralsatix.dyd.adapter.OrderListAdapter;
import com.ralsatix.dyd.adapter.OrderListAdapter.OnOrderStateAction;
import com.ralsatix.dyd.adapter.OrderListAdapter.OnOrderStateAction.OrderAction;
import com.ralsatix.dyd.applicationclass.OrderInfo;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.func.LoginAble;
import com.ralsatix.dyd.func.OnInteractionListener;
import com.ralsatix.dyd.func.PaymentInfo;
import com.ralsatix.dyd.net.response.GetOrderListResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomDialog;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.ErrorView.ErrorType;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase.Mode;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrderListFragment extends BaseFragment {

	private static final String TAG = OrderListFragment.class.getSimpleName();

	/** 跳转到支付方式的请求码 */
	private static final int REQUEST_CODE_PAYMETHOD = 3;

	/** 确认收货返回 */
	private static final int SUCCESS_COMFIRM_ORDER = 2;

	/** 取消订单返回 */
	private static final int SUCCESS_CANCEL_ORDER = 1;

	/** 获取订单列表接口地址 */
	private static final String ORDER_LIST_API_PATH = "/Order/ListNewVersionVtwo";

	/** 取消订单接口地址 */
	private static final String CANCEL_ORDER_API_PATH = "/Order/Cancel";

	/** 确认收货接口地址 */
	private static final String COMFIRM_ORDER_API_PATH = "/Order/ConfirmOrder";

	/** 检查未完成订单接口 */
	private static final String CHECK_UNFINISH_ORDER_API = "/Order/isUnfinishedVersion";

	/** 当前请求页码 */
	private int mCurrentPageIndex = 1;

	/** 请求参数 */
	private Map<String, Object> mParams = new HashMap<String, Object>();

	/**
	 * Set to Mode.BOTH: pulling down reloads from page 1 and pulling up appends the next page. It
	 * is swapped for the error view or the login layout when those are shown.
	 */
	private PullToRefreshListView mLvOrderList;

	private View mFootView;

	/** 显示在没有未完成订单的时候 */
	private TextView mEmptyView;

	/** 未登录提示信息 */
	private RelativeLayout mRlNotLogIn;

	private TextView mTvLogIn;

	private TextView mTvTitile;

	/** 接口请求队列 */
	private RequestQueue mQueue;

	/**
	 * Rows shared with mOrderListAdapter, which got this same instance. Every load only clears or
	 * appends in place and then calls notifyDataSetChanged, so the adapter sees each change.
	 */
	private List<OrderInfo> mOrderInfoList = new ArrayList<OrderInfo>();

	private OrderListAdapter mOrderListAdapter;

	/**
	 * Host activity, cast in onAttach. Its tab-click flag picks the path in handlePageData and is
	 * reset in onPause.
	 */
	private OnInteractionListener mInteractionListener;

	private PaymentInfo mPaymentInfo;

	/** 待处理订单 */
	private OrderInfo mOrderInfo;

	/**
	 * Shared by cancelOrder and comfirmOrder. Each call overwrites it, and a reply dismisses
	 * whichever dialog the field holds when that reply arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Host activity, asked to show its login view when the login text is tapped.
	 */
	private LoginAble mLoginAble;

	/**
	 * Replaces the list on network errors; its reload button calls orderList.
	 */
	private ErrorView mErrorView;

	private Intent mIntent;

	private OnClickListener loginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mLoginAble.showLoginView();

		}
	};

	/**
	 * Adapter callback for the buttons on a row. Each action opens a dialog, sends a request or
	 * starts another screen for that row.
	 */
	private OnOrderStateAction mOrderStateAction = new OnOrderStateAction() {

		@Override
		public void onOrderStateAction(OrderInfo info, OrderAction action) {
			// Remembers the row for commentOrder and for the confirm-receipt handler, which takes
			// back the confirmed row when its reply arrives.
			mOrderInfo = info;

			XXLog.d(TAG, "info:: " + action);

			switch (action) {

			case CANCEL:
				showCancelDialog(info.getTid());
				break;

			case CALL_BUSINESS:
				// ACTION_DIAL opens the dialer with the row's number filled in; the call is not
				// placed by this code.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ info.getLxsj())));
				break;

			case RECEIVE:
				comfirmOrder(info.getTid());
				XXLog.i("TId:", info.getTid());
				break;

			case TO_SEE_COMMENT:

				StatisticsUtil.onEvent(getActivity(),
						R.string.dyd_event_order_list_comment_list);

				mIntent = new Intent(getActivity(), CommentListActivity.class);

				mIntent.putExtra("tid", info.getTid());

				mIntent.putExtra("phoneNo", info.getShrsj());
				mIntent.putExtra("backOrderList", true);
				startActivity(mIntent);
				break;

			case COMMENT:
				commentOrder();
				break;

			case TO_PAY:
				StatisticsUtil.onEvent(getActivity(),
						R.string.dyd_event_order_list_pay);

				Intent intent = new Intent(getActivity(),
						PayMethodActivity.class);
				intent.putExtra("Tid", info.getTid());
				intent.putExtra("paymode", info.getFkfs());
				// The presale flag is true only when getSfys() returns 1.
				intent.putExtra("isPresellOrder", info.getSfys() == 1);
				intent.putExtra("backOrderList", true);
				startActivity(intent);
				break;

			case SHOW_ORDERDETAIL:
				StatisticsUtil.onEvent(getActivity(),
						R.string.dyd_event_order_list_go_detail);
				showOrderDetail(info.getTid());
			}
		}
	};

	/**
	 * Carries cancel and confirm successes out of the request listeners. For a confirm, obj holds
	 * the server message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_CANCEL_ORDER:
				// After a cancel, the pages shown are fetched again instead of patching the row.
				orderList(mCurrentPageIndex);
				break;
			case SUCCESS_COMFIRM_ORDER:
				// String.valueOf turns a null obj into the text "null".
				showHintDialog(String.valueOf(msg.obj));
				// The row is patched in place without a reload: its status becomes the
				// waiting-for-comment state and its button takes the comment label.
				mOrderInfo.setDdzt(Configuration.TRADE_WAIT_COMMENT);
				mOrderInfo
						.setBtnCancelText(getActivity().getString(
								R.string.odp_order_ping_jia));
				mOrderListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.f_order_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleView();
		initViews();
		// Created after initViews. Pull handlers and loads added later use this queue, and
		// onDestroyView stops it.
		mQueue = Volley.newRequestQueue(getActivity());
	}

	/** 初始化标题栏 */
	private void initTitleView() {
		mTvTitile = (TextView) getView().findViewById(
				R.id.tv_common_title_title);
		mTvTitile.setText(getResources().getString(
				R.string.ol_order_list_title));
		// INVISIBLE keeps the back view's space, so the title does not shift.
		getView().findViewById(R.id.tv_common_title_back).setVisibility(
				View.INVISIBLE);
	}

	/**
	 * Reads views from getView(), so it must run after onCreateView has returned the layout. It
	 * wires the adapter, the row callback and both pull handlers.
	 */
	public void initViews() {

		mFootView = (LayoutInflater.from(getActivity())).inflate(
				R.layout.footer_order_list_load_finish, null);

		mEmptyView = (TextView) getView().findViewById(
				R.id.tv_order_list_empty);

		mRlNotLogIn = (RelativeLayout) getView().findViewById(
				R.id.rl_order_list_not_log_in);

		mTvLogIn = (TextView) getView().findViewById(R.id.tv_order_list_log_in);
		mTvLogIn.setOnClickListener(loginClickListener);

		mLvOrderList = (PullToRefreshListView) getView().findViewById(
				R.id.lv_order_list);
		mLvOrderList.setMode(Mode.BOTH);
		mErrorView = (ErrorView) getView().findViewById(R.id.error_view);
		mOrderListAdapter = new OrderListAdapter(getActivity(), mOrderInfoList);
		mOrderListAdapter.setOrderStateAction(mOrderStateAction);
		mLvOrderList.setAdapter(mOrderListAdapter);
		// The empty view shows the loading text until a load finishes and showEmptyOrderlist swaps
		// it out.
		mEmptyView.setText(R.string.is_loading);
		mLvOrderList.setEmptyView(mEmptyView);
		mLvOrderList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mParams.clear();
						Map<String, Object> params = new HashMap<String, Object>();
						// Pull-down restarts paging, so the page index goes back to 1 before the
						// request is built.
						mCurrentPageIndex = 1;
						params.put("pageSize", 10);
						params.put("pageIndex", mCurrentPageIndex);
						// An empty statez is sent, as in every list request in this file.
						params.put("statez", "");

						mQueue.add(new CustomRequest(ORDER_LIST_API_PATH,
								AuthUtil.convertAuth(params),
								new Listener<String>() {

									@Override
									public void onResponse(String arg0) {
										try {
											XXLog.i(TAG, arg0);
											JsonParser parser = new JsonParser();
											JsonObject jsonObject = parser
													.parse(arg0)
													.getAsJsonObject();
											int code = JsonUtil
													.getCode(jsonObject);
											if (JsonUtil
													.isReqeustSuccess(code)) {
												Gson gson = new GsonBuilder()
														.setDateFormat(
																"yy-MM-dd HH:mm:ss")
														.create();
												GetOrderListResponse orderListResponse = JsonUtil
														.parseJson2Model(
																jsonObject,
																GetOrderListResponse.class);
												// Page 1 replaces the rows instead of appending to
												// them.
												mOrderInfoList.clear();
												mOrderInfoList
														.addAll(orderListResponse
																.getData());
												mOrderListAdapter
														.setServerTime(orderListResponse
																.getServertime());
												mOrderListAdapter
														.notifyDataSetChanged();
											}
											// Called for every code, success included, so
											// server-side statuses are handled after the rows are
											// updated.
											onHandleServerCode(code,
													jsonObject,
													ORDER_LIST_API_PATH);
										} catch (Exception e) {
											XXLog.e(TAG, "ORDER_LIST_API_PATH",
													e);
										} finally {
											// Runs even when parsing throws. It ends the refresh
											// animation and makes the login layout, with its
											// button hidden, the list's empty view.
											mLvOrderList.onRefreshComplete();
											showEmptyOrderlist();
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										mLvOrderList.onRefreshComplete();
										// The reload button then fetches a single page of ten
										// rows.
										showNetErrorView(1);
									}
								}));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mParams.clear();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("pageSize", 10);
						// Asks for the page after the last one counted. mCurrentPageIndex itself
						// is raised below only when that page returns rows.
						params.put("pageIndex", mCurrentPageIndex + 1);
						params.put("statez", "");

						mQueue.add(new CustomRequest(ORDER_LIST_API_PATH,
								AuthUtil.convertAuth(params),
								new Listener<String>() {

									@Override
									public void onResponse(String arg0) {

										try {

											XXLog.i(TAG, arg0);
											JsonParser parser = new JsonParser();
											JsonObject jsonObject = parser
													.parse(arg0)
													.getAsJsonObject();
											int code = JsonUtil
													.getCode(jsonObject);
											if (JsonUtil
													.isReqeustSuccess(code)) {
												Gson gson = new GsonBuilder()
														.setDateFormat(
																"yy-MM-dd HH:mm:ss")
														.create();
												GetOrderListResponse orderListResponse = gson
														.fromJson(
																arg0,
																GetOrderListResponse.class);
												List<OrderInfo> data = orderListResponse
														.getData();
												if (data != null
														&& !data.isEmpty()) {
													// The index is raised only if rows were already
													// present before this page was appended.
													if (!mOrderInfoList
															.isEmpty()) {
														mCurrentPageIndex++;
													}
													mOrderInfoList
															.addAll(orderListResponse
																	.getData());
													mOrderListAdapter
															.setServerTime(orderListResponse
																	.getServertime());
													mOrderListAdapter
															.notifyDataSetChanged();
												} else {
													// A null or empty page leaves both the rows and the
													// index unchanged and only shows a toast.
													ToastUtil
															.showMessage(
																	getActivity(),
																	R.string.tip_no_more_data);
												}
											}
											onHandleServerCode(code,
													jsonObject,
													ORDER_LIST_API_PATH);

										} catch (Exception e) {
											XXLog.e(TAG, "", e);
										} finally {
											mLvOrderList.onRefreshComplete();
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										// Ends the refresh animation before the error view takes
										// over.
										mLvOrderList.onRefreshComplete();
										// The retry goes through orderList, which reloads the
										// pages shown so far.
										showNetErrorView(mCurrentPageIndex);
									}
								}));
					}
				});
	}

	/**
	 * Shown after full-list loads. The login layout, with its button hidden, becomes the list's
	 * empty view in place of the loading text, and the loading text view is hidden.
	 */
	private void showEmptyOrderlist() {
		mRlNotLogIn.setVisibility(View.VISIBLE);
		mTvLogIn.setVisibility(View.GONE);
		mLvOrderList.setEmptyView(mRlNotLogIn);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Same swap as showNetErrorView, but with the login error type and no reload listener.
	 */
	private void showErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mLvOrderList.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorType.LOGIN);
	}

	/**
	 * The page index is captured now. The reload button later fetches the pages up to it through
	 * orderList, which replaces the list.
	 */
	private void showNetErrorView(final int pageIndx) {
		mErrorView.setVisibility(View.VISIBLE);
		mLvOrderList.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		mErrorView.setReloadListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderList(pageIndx);
			}
		});

	}

	/**
	 * Undoes the error view. handlePageData calls it for logged-in users, and orderList calls it
	 * when rows arrive.
	 */
	public void showContentView() {
		mErrorView.setVisibility(View.GONE);
		mLvOrderList.setVisibility(View.VISIBLE);
	}

	private void showOrderDetail(String orderNo) {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("orderNo", orderNo);
		startActivity(intent);
	}

	/**
	 * Cancelling needs confirmation. The negative button has no listener, so it only closes the
	 * dialog.
	 */
	private void showCancelDialog(final String tid) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.sure_cancel_order)
				.setNegativeButton(R.string.dialog_cancel_button, null)
				.setPositiveButton(R.string.dialog_confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelOrder(tid);
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Reads the row from mOrderInfo, so that field must already hold the target row: set either by
	 * the row action or by the confirm handler.
	 */
	private void commentOrder() {
		StatisticsUtil.onEvent(getActivity(),
				R.string.dyd_event_order_list_go_comment);

		Intent intent = new Intent(getActivity(), PingjiaActivity.class);

		intent.putExtra("orderNo", mOrderInfo.getTid());
		intent.putExtra("backOrderList", true);

		startActivity(intent);
	}

	/**
	 * Reloads the shown pages in one request without changing mCurrentPageIndex. For example,
	 * index 3 sends pageSize 30 with pageIndex 1, so the 30 rows on screen are fetched again. This
	 * path has no separate empty-list branch.
	 */
	private void orderList(int index) {
		mEmptyView.setText(R.string.is_loading);
		mLvOrderList.setEmptyView(mEmptyView);

		Map<String, Object> params = new HashMap<String, Object>();
		// Pages 1 to index in one page, so the pages already shown stay in the list.
		params.put("pageSize", 10 * index);
		params.put("pageIndex", 1);
		params.put("statez", "");
		mQueue.add(new CustomRequest(ORDER_LIST_API_PATH,
				AuthUtil.convertAuth(params), new Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						try {

							XXLog.i(TAG, arg0);
							JsonObject json = JsonUtil.parseStringtoJSON(arg0);
							int code = JsonUtil.getCode(json);
							if (JsonUtil.isReqeustSuccess(code)) {
								Gson gson = new GsonBuilder().setDateFormat(
										"yy-MM-dd HH:mm:ss").create();
								GetOrderListResponse orderListResponse = gson
										.fromJson(arg0,
												GetOrderListResponse.class);
								// Replaces the list with pages 1 to n.
								mOrderInfoList.clear();
								mOrderInfoList.addAll(orderListResponse
										.getData());
								mOrderListAdapter
										.setServerTime(orderListResponse
												.getServertime());
								mOrderListAdapter.notifyDataSetChanged();
								// With no rows, visibility is left as it was, so an error view
								// already showing stays up.
								if (orderListResponse.getData() != null
										&& orderListResponse.getData().size() > 0) {
									showContentView();
								}
							}
							onHandleServerCode(code, json, ORDER_LIST_API_PATH);
						} catch (Exception e) {
							XXLog.e(TAG, "ORDER_LIST_API_PATH", e);
						} finally {
							
							// As in the pull-down handler, this runs whatever the outcome and
							// installs the login layout as the empty view.
							mLvOrderList.onRefreshComplete();
							showEmptyOrderlist();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mLvOrderList.onRefreshComplete();
						// The retry refetches every page counted so far.
						showNetErrorView(mCurrentPageIndex);
					}
				}));
	}

	/**
	 * Used when the order tab was just clicked. If the server returns an unfinished order number,
	 * its detail screen opens and the list is not loaded. Otherwise the list is loaded.
	 */
	private void checkHasUnFinishOrder() {

		mEmptyView.setText(R.string.is_loading);
		mLvOrderList.setEmptyView(mEmptyView);
		mQueue.add(new CustomRequest(Method.POST, Configuration.APPURL
				+ CHECK_UNFINISH_ORDER_API,
				AuthUtil.convertAuth(null), new Listener<String>() {

			@Override
			public void onResponse(String arg0) {

				try {

					XXLog.i(TAG, arg0);
					JsonObject json = JsonUtil.parseStringtoJSON(arg0);
					int code = JsonUtil.getCode(json);
					if (JsonUtil.isReqeustSuccess(code)) {
						// getAsString throws if data is JSON null, and get returns null when the
						// field is absent. Either way the catch only logs, and orderList is not
						// reached.
						String orderNo = json.get("data").getAsString();
						if (!StringUtil.isNullorBlank(orderNo)) {
							showOrderDetail(orderNo);
							// The return skips the list load, but finally still ends the refresh.
							return;
						}
					}
					onHandleServerCode(code, json, CHECK_UNFINISH_ORDER_API);
					// Also reached for failure codes, after onHandleServerCode has seen them.
					orderList(mCurrentPageIndex);

				} catch (Exception e) {
					XXLog.e(TAG, "ORDER_LIST_API_PATH", e);
				} finally {
					mLvOrderList.onRefreshComplete();

				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mLvOrderList.onRefreshComplete();
				showNetErrorView(mCurrentPageIndex);
			}
		}));
	}

	/** 取消订单 */
	private void cancelOrder(String tid) {

		mParams.clear();

		// The progress dialog can be cancelled by the user, but the request still completes and
		// its reply still dismisses the field's dialog.
		progressDialog = ProgressDialog.show(getActivity(), null,
				getResources().getString(R.string.londing_view), false, true);

		mParams = new HashMap<String, Object>();
		mParams.put("tid", tid);
		// The imei value is a new random UUID on every call.
		mParams.put("imei", UUID.randomUUID().toString());

		mQueue.add(new CustomRequest(Method.POST, Configuration.APPURL
				+ CANCEL_ORDER_API_PATH, AuthUtil.convertAuth(mParams),
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {

							XXLog.i(TAG, arg0);
							JsonObject json = JsonUtil.parseStringtoJSON(arg0);
							int code = JsonUtil.getCode(json);

							if (JsonUtil.isReqeustSuccess(code)) {

								StatisticsUtil
										.onEvent(getActivity(),
												R.string.dyd_event_order_list_cancel_order);

								// The reload is posted to mHandler, which calls orderList with the
								// current page count.
								mHandler.obtainMessage(SUCCESS_CANCEL_ORDER)
										.sendToTarget();
								ToastUtil.showMessage(getActivity(),
										R.string.cancel_order_success);
							}
							onHandleServerCode(code, json, CANCEL_ORDER_API_PATH);

						} catch (Exception e) {
							XXLog.e(TAG, "CANCEL_ORDER_API_PATH", e);
						} finally {
							// Dismissed in finally so a parse failure does not leave the dialog
							// up.
							progressDialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						ToastUtil.showMessage(getActivity(),
								getString(R.string.cannot_connect_network));
					}
				}));
	}

	/** 确认收货 */
	private void comfirmOrder(String tid) {
		// Captured now because a tap on another row rewrites mOrderInfo while this request is
		// pending.
		final OrderInfo info = mOrderInfo;
		mParams.clear();
		progressDialog = ProgressDialog.show(getActivity(), null,
				getResources().getString(R.string.londing_view), false, true);
		mParams = new HashMap<String, Object>();
		mParams.put("tid", tid);

		mQueue.add(new CustomRequest(Method.POST, Configuration.APPURL
				+ COMFIRM_ORDER_API_PATH, AuthUtil.convertAuth(mParams),
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							XXLog.i(TAG, arg0);
							JsonObject json = JsonUtil.parseStringtoJSON(arg0);
							int code = JsonUtil.getCode(json);
							if (JsonUtil.isReqeustSuccess(code)) {

								StatisticsUtil
										.onEvent(getActivity(),
												R.string.dyd_event_order_list_confirm_order);

								String msg = JsonUtil.getMsg(json);
								mOrderInfo = info;
								mHandler.obtainMessage(SUCCESS_COMFIRM_ORDER,
										msg).sendToTarget();
							}
							onHandleServerCode(code, json, COMFIRM_ORDER_API_PATH);
						} catch (Exception e) {
							XXLog.e(TAG, "COMFIRM_ORDER_API_PATH", e);
						} finally {
							progressDialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						ToastUtil.showMessage(getActivity(),
								R.string.cannot_connect_network);
					}
				}));
	}

	/**
	 * Plain message dialog whose only button closes it.
	 */
	private void showDialog(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title).setMessage(msg)
				.setNegativeButton(R.string.dialog_confirm_button, null)
				.create();
		alertDialog.show();
	}

	/**
	 * Set when onResume has loaded and cleared in onPause. onHiddenChanged checks it so one resume
	 * does not load twice.
	 */
	private boolean mOnResumeHandled = false;

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(getActivity(),
				R.string.page_title_order_list);
		// A hidden fragment skips the load here; onHiddenChanged loads it once shown.
		if (!isHidden()) {
			mOnResumeHandled = true;
			handlePageData();
		}
	}

	/**
	 * Shows the login prompt over the area of the hidden list, with its login button visible.
	 */
	private void showNotLogInView() {
		// After a load, showEmptyOrderlist has moved this layout into the list as its empty view,
		// with the login button hidden: put it back over the list, which is hidden below.
		if (mRlNotLogIn.getParent() != mErrorView.getParent()) {
			mLvOrderList.setEmptyView(mEmptyView);
			((ViewGroup) mErrorView.getParent()).addView(mRlNotLogIn,
					((ViewGroup) mErrorView.getParent()).indexOfChild(mErrorView));
		}
		mTvLogIn.setVisibility(View.VISIBLE);
		mRlNotLogIn.setVisibility(View.VISIBLE);
		mLvOrderList.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the host's tab-click flag, so later loads take the plain list path until the tab
		// is clicked again.
		mInteractionListener.resetClickOrderTabFlag();
		StatisticsUtil.onPageEnd(getActivity(), R.string.page_title_order_list);
		mOnResumeHandled = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts must succeed. A host lacking either interface makes onAttach throw
			// IllegalArgumentException.
			mInteractionListener = (OnInteractionListener) activity;
			mLoginAble = (LoginAble) activity;

		} catch (ClassCastException e) {
			throw new IllegalArgumentException(" MainActivity"
					+ "  should OnInteractionListener");
		}
	}

	/**
	 * Shown after a confirmed receipt with the server's message. The negative button opens the
	 * comment screen for mOrderInfo, and the positive one only closes the dialog. The dialog is
	 * not cancelable, so one of the buttons must be used.
	 */
	private void showHintDialog(String msg) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				getActivity(), R.layout.d_confirm_order_dialog);
		customBuilder.setCommentMessage(msg);
		customBuilder
				.setNegativeButton(
						getResources().getString(
								R.string.ping_jia_dialog_positive),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								commentOrder();
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getResources().getString(
								R.string.ping_jia_dialog_nagetive),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		Dialog dialog = customBuilder.create();

		dialog.setCancelable(false);
		dialog.show();
	}

	// 切换页面, fragment 隐藏或者显示, onResume不被调用
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Loads only if this resume has not already loaded, since onResume does not run when the
		// fragment is merely shown.
		if (!hidden && !mOnResumeHandled) {
			handlePageData();
		}
	}

	/**
	 * Picks the load. With no stored member info, the login prompt shows. After a fresh tab click,
	 * the rows are cleared and the unfinished-order check runs. Otherwise the pages shown so far
	 * are fetched again.
	 */
	private void handlePageData() {
		if (PreferenceUtil.getMemberInfo() == null) {
			showNotLogInView();
		} else {
			showContentView();
			if (mInteractionListener.isClickOrderTab()) {
				// Old rows are cleared first so they do not stay on screen while the check runs.
				mOrderInfoList.clear();
				mOrderListAdapter.notifyDataSetChanged();
				checkHasUnFinishOrder();
			} else {
				orderList(mCurrentPageIndex);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the queue halts its dispatchers, so queued requests are not processed once the
		// views are gone. The next onViewCreated builds a new queue.
		mQueue.stop();
	}
}
