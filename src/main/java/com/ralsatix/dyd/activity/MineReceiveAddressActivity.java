/*
 * Shows the member's receive addresses in a list. A tap on one opens AddAddressActivity filled in
 * for editing, and the add button opens it blank. Each onResume sends the list request through
 * HttpLoader with a ReceiveAddrHandler tagged REQUEST_ADDRESS_LIST. The result comes back to
 * onResponse, which drives the progress dialog, the list, the empty text and the network error
 * view. The error view's reload listener calls loadAddresses again, and a later list result
 * switches back to the list through showContentView.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.ReceiveAddressAdapter;
import com.ralsatix.dyd.net.handler.ReceiveAddrHandler;
import com.ralsatix.dyd.net.http.HttpLoader;
import com.ralsatix.dyd.net.http.HttpResponseListener;
import com.ralsatix.dyd.net.request.ReceiveAddrReq;
import com.ralsatix.dyd.net.response.ReceiveAddrResponse;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.util.List;

/**
 * 我的收货地址：列出会员的收货地址，点击一条进入编辑，底部按钮新增。每次回到本页都重新加载。
 */
public class MineReceiveAddressActivity extends BaseActivity implements View.OnClickListener,
        HttpResponseListener {
    private static final String TAG = MineReceiveAddressActivity.class.getSimpleName();
    /**
     * Tag given to the handler and checked in onResponse, so results carrying any other tag are
     * ignored here.
     */
    private static final int REQUEST_ADDRESS_LIST = 1;

    protected TextView mTvTitle;
    protected ReceiveAddressAdapter mAdapter;
    private ListView mLvAddress;
    private TextView mTvEmpty;
    /**
     * Shown in place of the list only when onResponse reports no network.
     */
    private ErrorView mErrorView;
    /**
     * Set when a load starts and dismissed on each outcome and in onPause. It is never reset to
     * null, so a later dismiss acts on the last dialog shown.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_receive_address);

        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(R.string.addrweb_mine_address_title);

        mErrorView = (ErrorView) findViewById(R.id.ev_receive_address_error_view);
        mTvEmpty = (TextView) findViewById(R.id.tv_receive_address_empty);
        mLvAddress = (ListView) findViewById(R.id.lv_receive_address);
        // Starts with no data; onResponse fills it through update once the list arrives.
        mAdapter = new ReceiveAddressAdapter(this, null);
        mLvAddress.setAdapter(mAdapter);
        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item for the tapped row is the ReceiveAddrResponse handed on for
                // editing.
                onAddressClick(mAdapter.getItem(position));
            }
        });

        Button btnAdd = (Button) findViewById(R.id.btn_add_receive_address);
        btnAdd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after adding or editing an address.
        loadAddresses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a loading dialog left open when another screen, such as the address editor,
        // covers this one. The next onResume loads the list again.
        dismissProgress();
    }

    private void loadAddresses() {
        HttpLoader.getInstance(getApplicationContext()).getReceiveAddress(new ReceiveAddrReq(),
                new ReceiveAddrHandler(this, REQUEST_ADDRESS_LIST));
    }

    /**
     * A tap on an address: here it opens the address for editing, with the extras that
     * AddAddressActivity reads.
     */
    protected void onAddressClick(ReceiveAddrResponse address) {
        // The keys must match those AddAddressActivity reads. index carries the address's getDzxh
        // value.
        Intent intent = new Intent(this, AddAddressActivity.class);
        intent.putExtra("receiveName", address.getShrxm());
        intent.putExtra("receivePhone", address.getShrsj());
        intent.putExtra("province", address.getShrsf());
        intent.putExtra("city", address.getShrcs());
        intent.putExtra("district", address.getShrdq());
        intent.putExtra("receiveAddress", address.getShrdz());
        intent.putExtra("index", address.getDzxh());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_add_receive_address:
                // No extras: AddAddressActivity adds a new address.
                startActivity(new Intent(this, AddAddressActivity.class));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(int status, Object data, int tag) {
        // Handler results for any other tag do not belong to this list.
        if (tag != REQUEST_ADDRESS_LIST) {
            return;
        }
        // 0 started, 1 the list, 2 and 3 a message, 4 no network (see HttpResponseListener).
        switch (status) {
            case 0:
                // Each load shows a fresh dialog and overwrites the field, on the first load and
                // on every reload.
                mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
                break;
            case 1:
                dismissProgress();
                XXLog.d(TAG, "addresses: " + data);
                showContentView();
                // The data is cast to a list of ReceiveAddrResponse without a check, hence the
                // suppressed warning. setEmptyView then lets the ListView show mTvEmpty when that
                // list has no entries.
                mAdapter.update((List<ReceiveAddrResponse>) data);
                mLvAddress.setEmptyView(mTvEmpty);
                break;
            case 2:
            case 3:
                dismissProgress();
                // String.valueOf turns the handler's message object into toast text; a null data
                // becomes the text "null".
                ToastUtil.showMessage(this, String.valueOf(data));
                break;
            case 4:
                dismissProgress();
                showNetErrorView();
                break;
            default:
                break;
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void showContentView() {
        mErrorView.setVisibility(View.GONE);
        mLvAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the list and the empty text so that only the error view shows. It also rearms the
     * view's reload button to request the list again.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mLvAddress.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAddresses();
            }
        });
    }
}
