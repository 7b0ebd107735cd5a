package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.common.CommonAdapter;
import com.ralsatix.dyd.adapter.common.ViewHolder;
import com.ralsatix.dyd.net.response.ReceiveAddrResponse;

import java.util.List;

/**
 * Rows of the receive-address lists: name, phone, address, and a mark on the address whose
 * number (dzxh) is the selected one.
 */
public class ReceiveAddressAdapter extends CommonAdapter<ReceiveAddrResponse> {

    /** No address is marked until the picker names one. */
    private int mSelectedIndex = -1;

    public ReceiveAddressAdapter(Context context, List<ReceiveAddrResponse> datas) {
        super(context, datas, R.layout.item_receive_address);
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, ReceiveAddrResponse item) {
        ((TextView) helper.getView(R.id.tv_item_receive_name)).setText(item.getShrxm());
        ((TextView) helper.getView(R.id.tv_item_receive_phone)).setText(item.getShrsj());
        ((TextView) helper.getView(R.id.tv_item_receive_address)).setText(item.getShrdz());
        helper.getView(R.id.tv_item_receive_selected).setVisibility(
                item.getDzxh() == mSelectedIndex ? View.VISIBLE : View.GONE);
    }
}
