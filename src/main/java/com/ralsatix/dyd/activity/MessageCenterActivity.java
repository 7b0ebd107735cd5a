/*
 * Shows the member's messages in a pull-to-refresh list, loaded page by page from a POST list
 * endpoint, and lets the member mark messages read, delete one or all of them, and follow a
 * message to another screen or a web page. Pull-down, pull-up and the error view's reload each
 * refill the shared params map and send it through the Volley queue. On success they replace or
 * extend mMessageCenterList and notify the adapter. mCurrentPageIndex tracks the last page shown,
 * so a pull-up asks for the page after it. Adapter taps arrive through mOnMessageStateAction, and
 * a non-null mWebViewUrl means the web view covers the list.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.adapter.MessageCenterAdapter;
import com.ralsatix.dyd.adapter.MessageCenterAdapter.OnMessageStateAction;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.MessageCenter;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.func.XXWebViewClient;
import com.ralsatix.dyd.net.response.GetMessageCenterInfoResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.UrlUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.ErrorView.ErrorType;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase.Mode;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageCenterActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = MessageCenterActivity.class
			.getSimpleName();
	/** 清空所有信息 */
	private static final String DELETE_ALL_MESSAGE_API = "/User/del";
	/** 查询信息列表 */
	private static final String MESSAGE_CENTER_LIST_API = "/User/NewsList";
	/** 会员单独删除一条消息，传XXID */
	private static final String CUST_DELETE_MESSAGE_API = "/User/DelEx";
	/** 读取消息 */
	private static final String CUST_READ_MESSAGE_API = "/User/Addnewswith";

	/**
	 * Each list response handler decrements this counter through checkFinishFresh and ends the
	 * refresh indicator when it reaches zero or below. It is set to 1 before every list request
	 * and again after each check, so one response is enough to end the refresh. Being static, it
	 * is shared by every instance of this activity.
	 */
	private static final AtomicInteger REQUEST_COUNT = new AtomicInteger(1);
	/**
	 * The 1-based number of the last page of messages loaded, 0 before any load. Pull-down sets it
	 * to 1; pull-up and reload only raise it when the page they asked for came back with messages.
	 */
	private int mCurrentPageIndex;

	private TextView mTvReturn;
	private TextView mTvTitle;
	private TextView mTvDeleteAllMessages;
	private WebView mWebView;
	private PullToRefreshListView mLvMessageCenter;
	private MessageCenterAdapter mMessageCenterAdapter;
	private ErrorView mErrorView;
	private TextView mEmptyView;

	/**
	 * The adapter is built over this list, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<MessageCenter> mMessageCenterList = new ArrayList<MessageCenter>();
	/**
	 * Every request reuses this map: it is cleared and refilled just before each call, and
	 * AuthUtil.convertAuth reads it when the request is built.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private RequestQueue mQueue;
	/**
	 * The message from the latest adapter callback; readMessage's success handler updates
	 * whichever message this holds when the response arrives.
	 */
	private MessageCenter mMessageCenter;
	/**
	 * Id of the message chosen for single delete, set before the confirm dialog opens and read
	 * when the member confirms.
	 */
	private String mXxid;
	/**
	 * Non-null only while the web view is showing; both back paths test it to decide between
	 * closing the web view and leaving.
	 */
	private String mWebViewUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.a_message_center);
		initView();
		// Puts the list into its refreshing state as soon as the screen opens, so the first page
		// is requested through the refresh listener.
		mLvMessageCenter.setRefreshing();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		initTitleView();
		initListView();
	}

	private void initTitleView() {
		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvReturn.setOnClickListener(this);
		mTvDeleteAllMessages = (TextView) findViewById(R.id.tv_common_title_delete_all_messages);
		mTvDeleteAllMessages.setVisibility(View.VISIBLE);
		mTvDeleteAllMessages.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.my_message_center));
	}

	private void initListView() {
		// 消息
		mLvMessageCenter = (PullToRefreshListView) findViewById(R.id.lv_message_center);
		mErrorView = (ErrorView) findViewById(R.id.ev_message_error_view);
		mEmptyView = (TextView) findViewById(R.id.tv_message_empty);
		mWebView = (WebView) findViewById(R.id.wv_massage_center);
		// One queue serves every request this screen makes; onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		mMessageCenterAdapter = new MessageCenterAdapter(this,
				mMessageCenterList);
		mMessageCenterAdapter
				.setOnMessageStateAction(mOnMessageStateAction);
		// BOTH lets pull-down reload from page one and pull-up fetch the next page.
		mLvMessageCenter.setMode(Mode.BOTH);
		mLvMessageCenter.setAdapter(mMessageCenterAdapter);
		mLvMessageCenter
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						XXLog.d(TAG, "onPullDownToRefresh: "
								+ mCurrentPageIndex);
						// Pull-down restarts the paging: the counter is rearmed and page one is
						// requested, 10 messages per page.
						REQUEST_COUNT.set(1);
						mCurrentPageIndex = 1;
						mEmptyView.setText(R.string.is_loading);
						mLvMessageCenter.setEmptyView(mEmptyView);
						params.clear();
						params.put("version", "3.0");
						params.put("pageIndex", mCurrentPageIndex);
						params.put("pageSize", 10);
						mQueue.add(new CustomRequest(
								Request.Method.POST,
								Configuration.APPURL + MESSAGE_CENTER_LIST_API,
								AuthUtil.convertAuth(params),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										XXLog.i(TAG, response);
										try {
											JsonObject jsonObject = JsonUtil
													.parseStringtoJSON(response);
											int code = JsonUtil
													.getCode(jsonObject);
											if (JsonUtil.isReqeustSuccess(code)) {
												// The date pattern lets Gson read the response's
												// timestamp fields in this layout.
												Gson gson = new GsonBuilder()
														.setDateFormat(
																"yyyy-MM-dd HH:mm:ss")
														.create();
												GetMessageCenterInfoResponse messageCenterResponse = gson
														.fromJson(
																response,
																GetMessageCenterInfoResponse.class);
												showContentView();
												// Page one replaces the whole list rather than
												// adding to it.
												mMessageCenterList.clear();
												mMessageCenterList
														.addAll(messageCenterResponse
																.getData());
												mMessageCenterAdapter
														.setServerTime(messageCenterResponse
																.getServertime());
												mMessageCenterAdapter
														.notifyDataSetChanged();
											}
											// Runs for every parsed response, successful or not,
											// so the inherited handler sees error codes too.
											onHandleServerCode(
													code,
													jsonObject,
													MessageCenterActivity.MESSAGE_CENTER_LIST_API);
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											// The finally block also runs when parsing throws, so
											// the indicator always stops and the empty text
											// changes from loading to no-data.
											checkFinishFresh();
											mLvMessageCenter
													.onRefreshComplete();
											mEmptyView
													.setText(R.string.message_center_no_data);
											mLvMessageCenter
													.getRefreshableView()
													.setEmptyView(mEmptyView);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										checkFinishFresh();
										// The retry from the error view reloads page one, matching
										// what this pull asked for.
										showNetErrorView(1);
									}
								}));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						XXLog.d(TAG, "onPullUpToRefresh: "
								+ mCurrentPageIndex);
						REQUEST_COUNT.set(1);
						mEmptyView.setText(R.string.is_loading);
						mLvMessageCenter.setEmptyView(mEmptyView);
						params.clear();
						params.put("version", "3.0");
						// Asks for the page after the current one without changing
						// mCurrentPageIndex yet. For example, with page 2 shown, page 3 is
						// requested; the index becomes 3 only if that page has messages.
						params.put("pageIndex", mCurrentPageIndex + 1);
						params.put("pageSize", 10);
						mQueue.add(new CustomRequest(
								Request.Method.POST,
								Configuration.APPURL + MESSAGE_CENTER_LIST_API,
								AuthUtil.convertAuth(params),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										XXLog.i(TAG, response);
										try {
											JsonObject jsonObject = JsonUtil
													.parseStringtoJSON(response);
											int code = JsonUtil
													.getCode(jsonObject);
											if (JsonUtil.isReqeustSuccess(code)) {
												Gson gson = new GsonBuilder()
														.setDateFormat(
																"yyyy-MM-dd HH:mm:ss")
														.create();
												GetMessageCenterInfoResponse messageCenterResponse = gson
														.fromJson(
																response,
																GetMessageCenterInfoResponse.class);
												List<MessageCenter> data = messageCenterResponse
														.getData();
												// A null or empty page means the end was reached:
												// the index stays put, a no-more-data toast is
												// shown, and the list is left as it was.
												if (data != null
														&& !data.isEmpty()) {
													++MessageCenterActivity.this.mCurrentPageIndex;
													showContentView();
													mMessageCenterList
															.addAll(data);
													mMessageCenterAdapter
															.setServerTime(messageCenterResponse
																	.getServertime());
													mMessageCenterAdapter
															.notifyDataSetChanged();
												} else {
													ToastUtil
															.showMessage(
																	MessageCenterActivity.this,
																	R.string.tip_no_more_data);
												}
											}
											onHandleServerCode(
													code,
													jsonObject,
													MessageCenterActivity.MESSAGE_CENTER_LIST_API);
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											checkFinishFresh();
											mLvMessageCenter
													.onRefreshComplete();
											mEmptyView
													.setText(R.string.message_center_no_data);
											mLvMessageCenter
													.getRefreshableView()
													.setEmptyView(mEmptyView);

										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										checkFinishFresh();
										// The retry asks for the same next page this pull failed
										// to load.
										showNetErrorView(MessageCenterActivity.this.mCurrentPageIndex + 1);

									}
								}));
					}
				});
	}

	/**
	 * Shows a URL in place of the list, with JavaScript and automatic image loading turned on; the
	 * back paths hide it again.
	 */
	private void initWebView(String url) {
		mWebView.setVisibility(View.VISIBLE);
		mLvMessageCenter.setVisibility(View.GONE);
		mWebView.setEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.addJavascriptInterface(new Object() {
		}, "Android");
		mWebView.setWebViewClient(new XXWebViewClient(this, 1));
		mWebView.loadUrl(url);
	}

	/**
	 * Routes by view id: the title button asks to delete all, the item row id asks to delete the
	 * one in mXxid, and any other id does nothing.
	 */
	private void showDeleteDialog(int id) {
		switch (id) {
		case R.id.tv_common_title_delete_all_messages:
			showDeleteAllDialog();
			break;
		case R.id.rl_item_message_center:
			showDeleteSingleDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog can be cancelled by the member, and it is dismissed in the finally block
	 * and on network error. No extra parameters go to convertAuth here. On success only the local
	 * list is cleared; no reload follows.
	 */
	private void deleteAllMessages() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.is_loading), false, true);
		this.mQueue.add(new CustomRequest(DELETE_ALL_MESSAGE_API, AuthUtil
				.convertAuth(null), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				XXLog.i(TAG, response);
				try {
					JsonObject jsonObject = JsonUtil
							.parseStringtoJSON(response);
					int code = JsonUtil.getCode(jsonObject);
					if (JsonUtil.isReqeustSuccess(code)) {
						ToastUtil
								.showMessage(
										MessageCenterActivity.this,
										MessageCenterActivity.this
												.getString(R.string.delete_all_message_successful));
						mMessageCenterList.clear();
						mMessageCenterAdapter.notifyDataSetChanged();
						StatisticsUtil
								.onEvent(
										MessageCenterActivity.this,
										R.string.dyd_event_message_center_delete_all_messages);
					}
					onHandleServerCode(code, jsonObject,
							MessageCenterActivity.DELETE_ALL_MESSAGE_API);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
			}
		}));
	}

	/**
	 * Deletion only starts from the positive button; cancel just closes the dialog.
	 */
	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(
						this.getString(R.string.msg_do_you_want_delete_all_message))
				.setPositiveButton(
						this.getString(R.string.msg_delete_all),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								deleteAllMessages();
							}
						})
				.setNegativeButton(
						this.getString(R.string.dialog_cancel_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * The id is read from mXxid when the button is pressed, so it is the one set by the latest
	 * DELETE callback.
	 */
	private void showDeleteSingleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.msg_do_you_want_delete))
				.setPositiveButton(this.getString(R.string.msg_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 调用删除单条信息方法
								XXLog.i("mXxid", mXxid);
								custDeleteMessage(mXxid);
							}
						})
				.setNegativeButton(
						this.getString(R.string.dialog_cancel_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Loads one page; the error view's reload uses this with the page that failed. For example, if
	 * index 3 returns 4 messages, they are appended and the index becomes 3. If it returns none,
	 * nothing is appended and the index stays as it was.
	 */
	private void messageCenterList(final int index) {
		REQUEST_COUNT.set(1);
		mEmptyView.setText(R.string.is_loading);
		mLvMessageCenter.setEmptyView(mEmptyView);
		params.clear();
		params.put("version", "3.0");
		params.put("pageIndex", index);
		params.put("pageSize", 10);
		mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
				+ MESSAGE_CENTER_LIST_API, AuthUtil.convertAuth(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						XXLog.i(TAG, response);
						try {
							JsonObject jsonObject = JsonUtil
									.parseStringtoJSON(response);
							int code = JsonUtil.getCode(jsonObject);
							if (JsonUtil.isReqeustSuccess(code)) {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();
								GetMessageCenterInfoResponse messageCenterResponse = gson
										.fromJson(response,
												GetMessageCenterInfoResponse.class);
								showContentView();
								// page one starts the list again; a later page follows the
								// shown ones and, when it has messages, is the current page
								if (index == 1) {
									mMessageCenterList.clear();
								}
								if (index == 1 || !messageCenterResponse.getData().isEmpty()) {
									mCurrentPageIndex = index;
								}
								mMessageCenterList.addAll(messageCenterResponse
										.getData());
								mMessageCenterAdapter
										.setServerTime(messageCenterResponse
												.getServertime());
								mMessageCenterAdapter.notifyDataSetChanged();
							}
							onHandleServerCode(
									code,
									jsonObject,
									MessageCenterActivity.MESSAGE_CENTER_LIST_API);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Unlike the pull handlers, this path ends the indicator only through
							// checkFinishFresh.
							checkFinishFresh();
							mEmptyView.setText(R.string.message_center_no_data);
							mLvMessageCenter.getRefreshableView()
									.setEmptyView(mEmptyView);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						checkFinishFresh();
						showNetErrorView(index);
					}
				}));
	}

	/**
	 * Deletes one message on the server, then updates the list. If only page one is loaded, the
	 * list is reloaded from the server. Otherwise the message is removed locally, so later pages
	 * already loaded stay in place.
	 */
	private void custDeleteMessage(final String xxid) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.is_loading), false, true);
		params.clear();
		params.put("version", "3.0");
		// 要删除的消息
		params.put("xxid", xxid);

		mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
				+ CUST_DELETE_MESSAGE_API, AuthUtil.convertAuth(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						XXLog.i(TAG, response);
						try {
							JsonObject jsonObject = JsonUtil
									.parseStringtoJSON(response);
							int code = JsonUtil.getCode(jsonObject);
							if (JsonUtil.isReqeustSuccess(code)) {
								ToastUtil.showMessage(MessageCenterActivity.this,
												getString(R.string.delete_successful));
								if (isFirstPageData()) {
									// Mode is narrowed to pull-from-start so that setRefreshing
									// runs the pull-down path and reloads page one; BOTH is
									// restored right after.
									mLvMessageCenter
											.setMode(Mode.PULL_FROM_START);
									mLvMessageCenter.setRefreshing();
									mLvMessageCenter.setMode(Mode.BOTH);
								} else {
									// Removes only the first message whose id matches, then stops.
									for (Iterator<MessageCenter> iterator = mMessageCenterList
											.iterator(); iterator.hasNext();) {
										MessageCenter msg = iterator.next();
										if (msg.getId().equals(xxid)) {
											iterator.remove();
											break;
										}
									}
									mMessageCenterAdapter
											.notifyDataSetChanged();
								}
								StatisticsUtil
										.onEvent(
												MessageCenterActivity.this,
												R.string.dyd_event_message_center_long_click_delete_message);
							}
							onHandleServerCode(
									code,
									jsonObject,
									MessageCenterActivity.CUST_DELETE_MESSAGE_API);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The list is shown again after any response, whether or not it
							// parsed.
							showContentView();
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// the reload lists the messages again from page one
						showNetErrorView(1);
						progressDialog.dismiss();
					}
				}));
	}

	/**
	 * 向服务器发送读取过消息的指令，成功后将当前消息标记为已读
	 * 
	 * @param xxid 消息ID
	 */
	private void readMessage(final String xxid) {
		params.clear();
		params.put("version", "3.0");
		params.put("xxid", xxid);
		mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL
				+ CUST_READ_MESSAGE_API, AuthUtil.convertAuth(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							XXLog.i(TAG, response);
							JsonObject jsonObject = JsonUtil
									.parseStringtoJSON(response);
							int code = JsonUtil.getCode(jsonObject);
							if (JsonUtil.isReqeustSuccess(code)) {
								StatisticsUtil
										.onEvent(
												MessageCenterActivity.this,
												R.string.dyd_event_message_center_click_item_message);
								// A state value of 1 on the message is what this screen records as
								// read; the adapter redraws the row from it.
								mMessageCenter.setXxzt(1);
								mMessageCenterAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Failures are only logged, so the message keeps its unread state in the list.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}));
	}

	/** 是否加载的第一页数据 */
	private boolean isFirstPageData() {
		// False before the first load, when the index is still 0, and after any pull-up that added
		// a page.
		return mCurrentPageIndex == 1;
	}

	/**
	 * Receives row actions from the adapter. Every navigating action first sends the read request
	 * and then opens its target. The message's csz value holds the order number, URL or tid that
	 * the target needs.
	 */
	private OnMessageStateAction mOnMessageStateAction = new OnMessageStateAction() {
		@Override
		public void onMessageStateAction(MessageCenter messageCenter,
				OnMessageStateAction.MessageAction action) {
			// Stored before the switch so that readMessage's response can mark this message.
			mMessageCenter = messageCenter;
			switch (action) {
			case READ:
				readMessage(messageCenter.getId());
				break;
			case DELETE:
				// Kept in a field because the delete dialog's button callback runs later and takes
				// no arguments.
				mXxid = messageCenter.getId();
				showDeleteDialog(R.id.rl_item_message_center);
				break;
			case ORDER_STATE:// orderNo
				readMessage(messageCenter.getId());
				Intent intent = new Intent(MessageCenterActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("orderNo", messageCenter.getCsz());
				intent.putExtra("isFromMessageCenter", true);
				startActivity(intent);
				break;
			case CASH_COUPON:// 现金优惠券
				readMessage(messageCenter.getId());
				Intent cashCouponIntent = new Intent(MessageCenterActivity.this,
						CashCouponActivity.class);
				startActivity(cashCouponIntent);
				break;
			case GO_TO_HTML5:
				readMessage(messageCenter.getId());
				mWebViewUrl = messageCenter.getCsz();
				Member member = PreferenceUtil.getMemberInfo();
				// the token goes only to the app's own server
				if(member!=null && UrlUtil.isAppServer(mWebViewUrl)){
					String token = member.getToken();
					mWebViewUrl = UrlUtil.addParam(mWebViewUrl, "token", token);
				}
				// With no URL nothing opens, but the read request has already been sent.
				if (mWebViewUrl != null) {
					initWebView(mWebViewUrl);
				}
				break;
			case GO_TO_WALLET:
				readMessage(messageCenter.getId());
				Intent walletIntent = new Intent(MessageCenterActivity.this,
						MyBalanceActivity.class);
				startActivity(walletIntent);
				break;
			case EVALUATE_DETAIL:
				readMessage(messageCenter.getId());
				Intent evaluateIntent = new Intent(MessageCenterActivity.this,
						CommentListActivity.class);
				evaluateIntent.putExtra("tid", messageCenter.getCsz());
				startActivity(evaluateIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaces the list with a network error view. Its reload button refetches the given page
	 * through messageCenterList; the index is captured when this method is called.
	 */
	private void showNetErrorView(final int index) {
		mErrorView.setVisibility(View.VISIBLE);
		mLvMessageCenter.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorType.NETWORK);
		mErrorView.setReloadListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageCenterList(index);
			}
		});
	}

	private void showContentView() {
		mLvMessageCenter.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	/**
	 * With the counter at 1, decrementing gives 0, so the refresh ends. The counter is then reset
	 * to 1 for the next request.
	 */
	private void checkFinishFresh() {
		if (REQUEST_COUNT.decrementAndGet() <= 0) {
			finishRefresh();
		}
		REQUEST_COUNT.set(1);
	}

	private void finishRefresh() {
		mLvMessageCenter.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_title_back:
			// The title back button first closes an open web view and only leaves the screen when
			// none is showing.
			if (mWebViewUrl != null) {
				mWebView.setVisibility(View.GONE);
				mLvMessageCenter.setVisibility(View.VISIBLE);
				mWebViewUrl = null;
			} else {
				onBackPressed();
			}
			break;
		case R.id.tv_common_title_delete_all_messages:
			// The delete-all dialog only opens when there is at least one message in the list;
			// otherwise a toast is shown.
			if (mMessageCenterList.size() > 0) {
				showDeleteDialog(R.id.tv_common_title_delete_all_messages);
			} else {
				ToastUtil.showMessage(MessageCenterActivity.this, "没有可删除的消息！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles only the first Back event of a press, because repeats have a count above 0, and
	 * returns true so the event is consumed. Other keys return false without calling the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mWebViewUrl != null) {
				mWebView.setVisibility(View.GONE);
				mLvMessageCenter.setVisibility(View.VISIBLE);
				mWebViewUrl = null;
			} else {
				onBackPressed();
			}
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the screen is destroyed, after the superclass
		// teardown.
		mQueue.stop();
	}
}
