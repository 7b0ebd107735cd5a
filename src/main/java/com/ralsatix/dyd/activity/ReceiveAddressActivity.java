/*
 * Reuses the parent screen's list and changes only its title, the marked row and what a tap does:
 * the tapped address's fields go back as extras with RESULT_OK.
 */
package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.net.response.ReceiveAddrResponse;

/**
 * 确认订单时选择收货地址：与“我的收货地址”同一列表，标出订单当前的地址（extra addressIndex），
 * 点击一条即把它返回给订单页。
 */
public class ReceiveAddressActivity extends MineReceiveAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTvTitle and mAdapter are read right after this call, so they must already be set by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        mTvTitle.setText(R.string.addrweb_select_address_title);
        // Without the extra, the first row (index 0) is marked.
        mAdapter.setSelectedIndex(getIntent().getIntExtra("addressIndex", 0));
    }

    @Override
    protected void onAddressClick(ReceiveAddrResponse address) {
        Intent data = new Intent();
        data.putExtra("rname", address.getShrxm());
        data.putExtra("rmobile", address.getShrsj());
        data.putExtra("rstate", address.getShrsf());
        data.putExtra("rcity", address.getShrcs());
        data.putExtra("rdistrict", address.getShrdq());
        data.putExtra("raddress", address.getShrdz());
        data.putExtra("addrIndex", address.getDzxh());
        setResult(RESULT_OK, data);
        finish();
    }
}
