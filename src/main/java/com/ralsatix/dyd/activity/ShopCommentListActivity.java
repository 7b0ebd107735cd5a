/*
 * Shows a shop's ratings in a ListView, loading them from "/Shop/GetRateList" in pages of
 * PAGE_SIZE. onCreate wires the views and scroll listener, reads the shop id from the intent,
 * creates the Volley queue and calls loadComments for page mPageIndex under a modal dialog.
 * Scrolling to the end of a list longer than one page calls loadingNextPage, which asks for
 * mPageIndex + 1 and advances mPageIndex only when that page is non-empty. The footer's visibility
 * is the shared state that both shows progress or end of data and stops a second page request from
 * starting while one is pending.
 */
package com.ralsatix.dyd.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.adapter.ShopCommentAdapter;
import com.ralsatix.dyd.applicationclass.ShopComment;
import com.ralsatix.dyd.net.response.ShopCommentsResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCommentListActivity extends BaseActivity {
    private static final String TAG = ShopCommentListActivity.class.getSimpleName();

    /**
     * Sent as pageSize and also used as the scroll threshold: no next page is requested until the
     * list holds more than this many rows.
     */
    private static final int PAGE_SIZE = 40;

    private static final String API_GET_COMMENTS_LIST = "/Shop/GetRateList";

    private TextView mTvTitle;
    private TextView mTvBack;
    private ListView mLvComments;

    private List<ShopComment> mComments = new ArrayList<>();
    private ShopCommentAdapter mAdapter;

    private RequestQueue mQueue;
    /**
     * Index of the last page merged into mComments; starts at 1, the page loadComments fetches.
     */
    private int mPageIndex = 1;
    private String mShopId;
    /**
     * Set true only when the first page response carries a non-null data list.
     */
    private boolean mInitialized = false;

    /**
     * While visible, whether it shows the spinner or the no-more-data text, onScroll will not
     * start another page load.
     */
    private View mFooter;
    private View mVLoadingData;
    private View mVNoMoreData;

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_shop_comment_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_shop_comment_list);
        initViews();
        initActions();

        // Must be set before loadComments, which puts it into the first request's parameters.
        mShopId = getIntent().getStringExtra("order_id");
        mQueue = Volley.newRequestQueue(this);

        loadComments();
    }

    private void initViews() {
        initTitleViews();
        initListView();
    }

    private void initListView() {
        // Inflated with no parent and kept hidden until a next-page load starts.
        mFooter = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        mFooter.setVisibility(View.GONE);

        mVLoadingData = mFooter.findViewById(R.id.pb_footer_load_more);
        mVNoMoreData = mFooter.findViewById(R.id.tv_footer_no_more_data);

        mLvComments = (ListView) findViewById(R.id.lv_shop_comments);
        // Added before setAdapter, which older Android versions require for footers; false keeps
        // the footer row from being selectable.
        mLvComments.addFooterView(mFooter, null, false);
        mAdapter = new ShopCommentAdapter(this, mComments);
        mLvComments.setAdapter(mAdapter);
    }

    private void initTitleViews() {
        mTvBack = (TextView) findViewById(R.id.tv_common_title_back);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);

        mTvTitle.setText(R.string.order_comment_detail);
    }

    private void initActions() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initListActions();
    }

    private void initListActions() {
        mLvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView counts the footer in totalItemCount. Example: a first page of 40 rows
                // gives 41 > 40, so reaching the bottom fetches page 2; a first page of 39 rows
                // gives 40 and never asks for more.
                if (totalItemCount > PAGE_SIZE && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // onScroll fires repeatedly while the bottom is in view; this check keeps it
                    // to one request at a time.
                    if (mFooter.getVisibility() == View.GONE) {
                        loadingNextPage();
                        XXLog.i(TAG, "loadingNextPage");
                    }
                }
            }
        });
    }

    private void loadingNextPage() {
        mFooter.setVisibility(View.VISIBLE);
        mVLoadingData.setVisibility(View.VISIBLE);
        mVNoMoreData.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("shopid", mShopId);
        params.put("pageSize", PAGE_SIZE);
        // Asks for the page after the last one merged; since mPageIndex moves only on a non-empty
        // reply, a failed fetch retries the same page number.
        params.put("pageIndex", mPageIndex+1);
        mQueue.add(new CustomRequest(API_GET_COMMENTS_LIST,
                AuthUtil.convertAuth(params), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    XXLog.d(TAG, "json:: " + response);

                    int code;
                    JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                    code = JsonUtil.getCode(jsonObject);
                    if (JsonUtil.isReqeustSuccess(code)) {
                        ShopCommentsResponse commentsResponse = gson.fromJson(response, ShopCommentsResponse.class);
                        if (commentsResponse.data != null) {
                            // Empty page: the footer stays visible with the no-more text, which
                            // also blocks every later next-page load on this screen.
                            if(commentsResponse.data.isEmpty()) {
                                mFooter.setVisibility(View.VISIBLE);
                                mVLoadingData.setVisibility(View.GONE);
                                mVNoMoreData.setVisibility(View.VISIBLE);
                            } else {
                                // Non-empty page: advance the index and hide the footer so the
                                // next scroll to the end can fetch another page.
                                mPageIndex++;
                                mFooter.setVisibility(View.GONE);
                                mVLoadingData.setVisibility(View.GONE);
                                mVNoMoreData.setVisibility(View.GONE);
                            }
                            mComments.addAll(commentsResponse.data);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success code also leaves the no-more footer up, which ends paging,
                        // then onHandleServerCode reacts to the code.
                        mFooter.setVisibility(View.VISIBLE);
                        mVLoadingData.setVisibility(View.GONE);
                        mVNoMoreData.setVisibility(View.VISIBLE);
                        onHandleServerCode(code, jsonObject, API_GET_COMMENTS_LIST);
                    }
                } catch (Exception e) {
                    XXLog.e(TAG, "loadComments", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the footer entirely, so the next scroll to the end
                // retries the same page.
                mFooter.setVisibility(View.GONE);
                mVLoadingData.setVisibility(View.GONE);
                mVNoMoreData.setVisibility(View.GONE);
                XXLog.e(TAG, "loadingNextPage error ", error);
            }
        }));
    }

    private void loadComments() {
        // Indeterminate dialog with empty title and message; each callback dismisses it first, so
        // it closes even if parsing throws.
        final ProgressDialog dialog = ProgressDialog.show(ShopCommentListActivity.this, "", "", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("shopid", mShopId);
        params.put("pageSize", PAGE_SIZE);
        params.put("pageIndex", mPageIndex);
        mQueue.add(new CustomRequest(API_GET_COMMENTS_LIST,
                AuthUtil.convertAuth(params), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    int code;
                    JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                    code = JsonUtil.getCode(jsonObject);
                    if (JsonUtil.isReqeustSuccess(code)) {
                        Gson gson = new Gson();
                        ShopCommentsResponse commentsResponse = gson.fromJson(response, ShopCommentsResponse.class);
                        if (commentsResponse.data != null) {
                            // Appended to whatever mComments already holds, which is empty on this
                            // first call.
                            mComments.addAll(commentsResponse.data);
                            mAdapter.notifyDataSetChanged();
                            mInitialized = true;
                        }
                    }
                    // Called for success and error codes alike; on success the data is already in
                    // the list.
                    onHandleServerCode(code, jsonObject, API_GET_COMMENTS_LIST);
                } catch (Exception e) {
                    XXLog.e(TAG, "loadComments", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // A first-page network error leaves only the hidden footer in the list, so
                // totalItemCount is 1 and paging never starts.
                XXLog.e(TAG, "loadComments", error);
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page title.
        StatisticsUtil.onPageEnd(this, R.string.page_title_shop_comment_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the page is destroyed.
        mQueue.stop();
    }
}
