/*
 * Shows the rating left on one order. The order number and a return flag come from the launching
 * intent, and every onResume posts that number to the rating endpoint through this screen's own
 * Volley queue. A success code has the reply parsed with Gson and written into the date, masked
 * phone, stars, text, picture strip, shop reply and modify section. A request failure swaps the
 * scroll view for an error view whose reload button queries again. Tapping a picture opens a pager
 * over all picture URLs, and the modify link opens the rating editor with the parsed comment.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsatix.dyd.applicationclass.Comment;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.net.response.CommentResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DateUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PhoneUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.HashMap;
import java.util.Map;

/**
 * 点评列表页面
 *
 */
public class CommentListActivity extends BaseActivity {

	private static final String TAG = CommentListActivity.class.getSimpleName();

	private static final String QUERY_ORDER_COMMENT_API = "/Order/GetRate";

	/**
	 * Shared by every query: it is cleared before each request, so only "tid" is ever sent.
	 */
	private Map<String, Object> params = new HashMap<>();

	/**
	 * While an image loads, or when its URI is empty, the same placeholder is shown; loaded images
	 * are cached both in memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.add_default).showImageForEmptyUri(R.drawable.add_default)
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	private TextView mTvReturn, mTvTitle, mTvCommentDate, mTvPhone, mTvComments, mTvShopReply, mTvModifyComment, mTvModifyTimeTip;

	private RatingBar mRbCommentMarks;

	private HorizontalScrollView mPictureScrollView;

	private View mVHorizontalLine;

	private LinearLayout mLltCommentPicList;

	private LinearLayout mLltModifyCommentGroup;

	private ErrorView mErrorView;

	private View mContentView;

	private RequestQueue mQueue;

	private String orderNo;

	private Dialog progressDialog;

	/**
	 * Read from the "backOrderList" extra. When true, a back press also opens the main screen at
	 * tab index 2.
	 */
	private boolean isBackOrderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_comment_list);
		initView();
		initAction();
		// The extras and the queue are set here. queryCommentList first runs from onResume, which
		// follows onCreate, so orderNo and mQueue are ready before the first request.
		final Intent intent = getIntent();
		orderNo = intent.getStringExtra("tid");
		isBackOrderList = intent.getBooleanExtra("backOrderList", false);
		mQueue = Volley.newRequestQueue(this);
	}

	private void initView() {
		initTitleView();
		initCommentView();
		initFailedNetworkView();
	}

	private void initTitleView() {
		mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
		mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
		mTvTitle.setText(getResources().getString(R.string.order_comment_detail));
	}

	private void initCommentView() {
		mTvCommentDate = (TextView) findViewById(R.id.tv_comment_date);
		mTvPhone = (TextView) findViewById(R.id.tv_comment_phone);
		mRbCommentMarks = (RatingBar) findViewById(R.id.rb_comment_rating);
		mTvComments = (TextView) findViewById(R.id.tv_comment_content);
		mPictureScrollView = (HorizontalScrollView) findViewById(R.id.hsv_orer_comment_pic_group);
		mLltCommentPicList = (LinearLayout) findViewById(R.id.llt_order_comment_pic_list);
		mTvShopReply = (TextView) findViewById(R.id.tv_order_comment_reply);
		mVHorizontalLine = findViewById(R.id.v_horizontal_line);
		mLltModifyCommentGroup = (LinearLayout) findViewById(R.id.llt_modify_comment_group);
		mTvModifyComment = (TextView) findViewById(R.id.tv_modify_comment);
		mTvModifyTimeTip = (TextView) findViewById(R.id.tv_modify_comment_tips);
	}

	private void initFailedNetworkView() {
		mErrorView = (ErrorView) findViewById(R.id.ev_comment_list_error_view);
		mContentView = findViewById(R.id.sv_comment_view);
	}


	private void showNetErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
		// A new reload listener replaces the old one on each failure. The content view is shown
		// again before the new query, so the reply has somewhere visible to appear.
		mErrorView.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContentView();
				queryCommentList();
			}

		});
	}

	private void showContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	private void initAction() {
		initReturnAction();
	}

	private void initReturnAction() {
		mTvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                CommentListActivity.this.onBackPressed();
			}
		});
	}

	private void queryCommentList() {
		// The dialog is kept in a field so that both callbacks and onPause can dismiss it.
		progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
		params.clear();
		params.put("tid", orderNo);
		// AuthUtil.convertAuth turns the param map into the request body.
		mQueue.add(new CustomRequest(Request.Method.POST, Configuration.APPURL + QUERY_ORDER_COMMENT_API, AuthUtil.convertAuth(params), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							XXLog.d(TAG, response);
							JsonObject json = JsonUtil.parseStringtoJSON(response);
							int code = JsonUtil.getCode(json);
							// Only a success code is parsed into CommentResponse.
							// onHandleServerCode then runs for every code, the success code
							// included, after the display.
							if (JsonUtil.isReqeustSuccess(code)) {
								CommentResponse comment = new Gson().fromJson(response, CommentResponse.class);
								showComments(comment);
							}
							onHandleServerCode(code, json, QUERY_ORDER_COMMENT_API);
						} catch (Exception e) {
							XXLog.e(TAG, e.getMessage());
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
						ToastUtil.showMessage(CommentListActivity.this, R.string.tip_net_error);
						showNetErrorView();
					}
				}
		));

	}

	private void showComments(CommentResponse commentResponse) {

		Comment comment = commentResponse.data;

		// When data is null, every view keeps its current state.
		if (comment != null) {
			// The modified time is shown only if it exists and compareTo orders it after the
			// original rating time; otherwise the original time is shown. Both are formatted
			// against the server time from the same reply.
			if (comment.getF_pjxgsj() != null && comment.getF_pjxgsj().compareTo(comment.getF_pjsj()) > 0) {
				mTvCommentDate.setText(DateUtil.formatOrderDate(this,commentResponse.getServertime(),comment.getF_pjxgsj()));
			} else {
				mTvCommentDate.setText(DateUtil.formatOrderDate(this,commentResponse.getServertime(),comment.getF_pjsj()));
			}
			mTvPhone.setText(PhoneUtil.handlePhoneWithAsterisk(comment.getF_yhzh()));
			mRbCommentMarks.setRating(comment.getF_pjjg());
			mRbCommentMarks.setVisibility(View.VISIBLE);
			mTvComments.setText(comment.getF_pjnr());
			final String[] picList = comment.getF_pjtpurl();
			// A null or empty picture array hides the strip; otherwise the strip is rebuilt from
			// the array.
			if (picList != null && picList.length > 0) {
				mPictureScrollView.setVisibility(View.VISIBLE);
				loadCommentPicView(picList);
			} else {
				mPictureScrollView.setVisibility(View.GONE);
			}
			// The reply is shown only when the flag equals 1. With any other value this branch
			// changes nothing.
			if (comment.getF_shsfhfpj() == 1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.shop_reply_for_order_comment, comment.getF_shpjhfnr()));
				ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
				// The span runs from offset 5 to the end. The first five characters of the
				// formatted string keep the default colour, and the rest is grey (#aaaaaa).
				builder.setSpan(greySpan, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTvShopReply.setText(builder);
				mTvShopReply.setVisibility(View.VISIBLE);
			}
			// When the flag is 1, the section is shown with the value of getF_kxgsj, and the click
			// listener captures this exact Comment object.
			if (comment.getF_sfkxg() == 1) {
				mVHorizontalLine.setVisibility(View.VISIBLE);
				mLltModifyCommentGroup.setVisibility(View.VISIBLE);
				mTvModifyTimeTip.setText(getString(R.string.modify_order_comment_tips, comment.getF_kxgsj()));
				initModifyAction(comment);
			} else {
				mVHorizontalLine.setVisibility(View.GONE);
				mLltModifyCommentGroup.setVisibility(View.GONE);
			}
		}
	}

	private void loadCommentPicView(String[] picList) {
		// showComments runs on every resume. Without this clear, each return to the screen would
		// add the pictures again.
		mLltCommentPicList.removeAllViews();
		for (int index = 0; index < picList.length; index++) {
			// The parent is passed so the item gets its layout params, but attachToRoot is false
			// because addView below attaches it.
			final View view = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.item_comment_pic_list, mLltCommentPicList, false);
			ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_comment_pic);
			ImageLoader.getInstance().displayImage(picList[index], ivPicture, options);
			initPreviewAction(ivPicture, index, picList);
			mLltCommentPicList.addView(view);
		}
	}

	/**
	 * The index and the whole array are captured, so the pager opens at the tapped picture. For
	 * example, tapping the third of four pictures sends currentItem 2 together with all four URLs.
	 */
	private void initPreviewAction(View v,final int index, final String[] picList) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentListActivity.this, ItemViewPagerActivity.class);
				intent.putExtra("imageUrls", picList);
				intent.putExtra("currentItem", index);
				startActivity(intent);
			}

		});
	}

	private void initModifyAction(final Comment comment) {
		mTvModifyComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentListActivity.this, PingjiaActivity.class);
				intent.putExtra("orderNo", orderNo);
				// Putting the Comment into the intent needs Comment to be Serializable or
				// Parcelable. The statistics event is recorded after the editor is started.
				intent.putExtra("comment", comment);
				startActivity(intent);
				StatisticsUtil.onEvent(CommentListActivity.this, R.string.dyd_event_comment_detail_edit_comment);
			}

		});
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first. When the flag is set, MainActivity is started at
		// tab 2, and finish() runs in both cases.
		super.onBackPressed();
		if (isBackOrderList) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab_index", 2);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(this, R.string.page_title_order_comment_list);
		// The rating is queried on every resume, so returning from the editor shows the updated
		// rating.
		queryCommentList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed here because onStop cancels the pending request. A cancelled
		// request never reaches the callbacks that would dismiss it.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		StatisticsUtil.onPageEnd(this, R.string.page_title_order_comment_list);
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
