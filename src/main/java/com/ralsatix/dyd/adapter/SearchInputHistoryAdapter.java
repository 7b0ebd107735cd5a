/*
 * Shows the past search inputs, one text row per SearchInput in the caller's list, which is read
 * live so edits need notifyDataSetChanged.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.SearchInput;

import java.util.List;

/**
 * 商品搜索历史列表，每行显示一次输入的文字
 */
public class SearchInputHistoryAdapter extends BaseAdapter {

    private List<SearchInput> mInputs;
    private Context mContext;

    public SearchInputHistoryAdapter(List<SearchInput> inputs, Context context) {
        mInputs = inputs;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mInputs.size();
    }

    @Override
    public SearchInput getItem(int position) {
        return mInputs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none can be recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_input_history, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_search_input_history);
        // Reads the public inputText field directly; a recycled row simply gets its text
        // overwritten.
        text.setText(getItem(position).inputText);
        return convertView;
    }
}
