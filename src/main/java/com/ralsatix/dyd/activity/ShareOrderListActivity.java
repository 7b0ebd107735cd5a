/*
 * Shows a list of shared-order posts in a ListView whose adapter wraps the activity's own
 * mShareOrderList, so rows change only when that list is changed and notifyDataSetChanged is
 * called. onCreate builds the title bar, list and error view, fills the list locally in initData,
 * then creates the Volley queue that searchShareOrderData uses. A failed request swaps the list
 * for an ErrorView whose reload button hides it again and repeats the request. The queue is
 * stopped in onDestroy.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.ShareOrderAdapter;
import com.ralsatix.dyd.applicationclass.ShareOrder;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享晒单列表
 */
public class ShareOrderListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ShareOrderListActivity.class.getSimpleName();

    private ListView mLvShareOrderList;

    private ShareOrderAdapter mShareOrderAdapter;

    /**
     * Shared with ShareOrderAdapter by reference and initialized at declaration, so the adapter
     * built in initListViews never receives null and sees every later add.
     */
    private List<ShareOrder> mShareOrderList = new ArrayList<>();

    // 标题栏
    private TextView mTvReturn;
    private TextView mTvTitle;

    // 空数据布局
    private View mEmptyView;
    // 网络出错布局
    private ErrorView mErrorView;

    /**
     * Created only at the end of onCreate, after initData, so searchShareOrderData can only run
     * once onCreate has returned.
     */
    private RequestQueue mQueue;

    /**
     * Replaced on each search; both response callbacks dismiss whichever dialog is held here at
     * that moment.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.a_share_order_list);
        initView();
        initData();
        mQueue = Volley.newRequestQueue(this);
    }

    private void initView() {
        initTitle();
        initListViews();
        initNetworkFailedView();
    }

    private void initTitle() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.share_order_title));
    }

    private void initListViews() {
        mLvShareOrderList = (ListView) findViewById(R.id.lv_share_order_list);
        mShareOrderAdapter = new ShareOrderAdapter(ShareOrderListActivity.this, mShareOrderList);
        mLvShareOrderList.setAdapter(mShareOrderAdapter);
    }

    private void initNetworkFailedView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_coupon_error_view);
    }

    /**
     * Hides only the list, not the page, so the title bar and its back control stay usable; a new
     * reload listener is set on every failure.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mLvShareOrderList.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content view is restored before re-requesting, so a second failure can show
                // the error view again from a clean state.
                showContentView();
                searchShareOrderData();
            }
        });
    }

    private void showContentView() {
        mLvShareOrderList.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void searchShareOrderData() {
        // loading dialog
        progressDialog = ProgressUtil.showProgressDialog(ShareOrderListActivity.this, R.string.is_loading);

        // Passes null to AuthUtil.convertAuth, so the request carries no page or filter parameters
        // of its own.
        mQueue.add(new CustomRequest("api_333333", AuthUtil.convertAuth(null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XXLog.i(TAG, response);

                // A success code leaves the list untouched; only a non-success code shows the
                // server's msg in a toast. JSON errors, such as a missing "code" key, are logged
                // and swallowed.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") != ErrCode.ERR_SERVER_SUCCESS) {
                        ToastUtil.showMessage(ShareOrderListActivity.this, json.getString("msg"));
                    }
                } catch (Exception e) {
                    XXLog.e(TAG, e.getMessage());
                } finally {
                    // In finally so the dialog closes whether parsing succeeds, the code is
                    // non-success or an exception is thrown.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the dialog is closed first, then the toast and
                // error view are shown.
                progressDialog.dismiss();
                ToastUtil.showMessage(ShareOrderListActivity.this, R.string.tip_net_error);
                showNetErrorView();
            }
        }));
    }

    /**
     * Builds four entries with the same text and an empty image list each, appends them to the
     * shared list and notifies the adapter once; initListViews has already attached the adapter,
     * so the rows appear on first layout.
     */
    private void initData() {

        // 测试数据
        ShareOrder shareOrder1 = new ShareOrder();
        shareOrder1.setUserName("Lena");
        shareOrder1.setShopName("15分钟前 购买于青禾生鲜 （东湖店）");
        shareOrder1.setShareMessage("水果真心不错， 橘子很新鲜很甜，老板送货速度也很快，赞一个。");
        List<String> shareImageList1 = new ArrayList<>();
        shareOrder1.setShareImageList(shareImageList1);
        mShareOrderList.add(shareOrder1);

        ShareOrder shareOrder2 = new ShareOrder();
        shareOrder2.setUserName("Lena");
        shareOrder2.setShopName("15分钟前 购买于青禾生鲜 （东湖店）");
        shareOrder2.setShareMessage("水果真心不错， 橘子很新鲜很甜，老板送货速度也很快，赞一个。");
        List<String> shareImageList2 = new ArrayList<>();
        shareOrder2.setShareImageList(shareImageList2);
        mShareOrderList.add(shareOrder2);

        ShareOrder shareOrder3 = new ShareOrder();
        shareOrder3.setUserName("Lena");
        shareOrder3.setShopName("15分钟前 购买于青禾生鲜 （东湖店）");
        shareOrder3.setShareMessage("水果真心不错， 橘子很新鲜很甜，老板送货速度也很快，赞一个。");
        List<String> shareImageList3 = new ArrayList<>();
        shareOrder3.setShareImageList(shareImageList3);
        mShareOrderList.add(shareOrder3);

        ShareOrder shareOrder4 = new ShareOrder();
        shareOrder4.setUserName("Lena");
        shareOrder4.setShopName("15分钟前 购买于青禾生鲜 （东湖店）");
        shareOrder4.setShareMessage("水果真心不错， 橘子很新鲜很甜，老板送货速度也很快，赞一个。");
        List<String> shareImageList4 = new ArrayList<>();
        shareOrder4.setShareImageList(shareImageList4);
        mShareOrderList.add(shareOrder4);

        mShareOrderAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

        // Only the back title view registers this listener, so any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so requests still waiting in it are not sent after
        // the page is gone.
        mQueue.stop();
    }
}
