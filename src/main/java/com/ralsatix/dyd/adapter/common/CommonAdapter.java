/*
 * A generic base adapter for ListView rows: it holds the item list and one row layout id, and
 * getView gets a ViewHolder from ViewHolder.getViewHolder, passes it with the item at that
 * position to the subclass's convert, and returns the holder's view. Subclasses write only
 * convert, and callers replace the data through update, which also calls notifyDataSetChanged.
 */
package com.ralsatix.dyd.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
    protected List<T> mDatas;
    public LayoutInflater mInflater;
    public Context mContext;
    protected int mItemLayoutId;

    public CommonAdapter(Context context, final List<T> datas,
                         int itemLayoutId)
    {
        this.mContext = context;
        // Only a non-empty list is kept, by reference; null or empty gets a fresh ArrayList, so
        // mDatas is never null and getCount is safe.
        if(datas!=null&&datas.size()>0){
        	mDatas = datas;
        }else{
        	mDatas = new ArrayList<T>();
        }
        mInflater = LayoutInflater.from(context);
        mItemLayoutId = itemLayoutId;

    }
    
    public void update(List<T> newDatas){
    	if(newDatas!=null&&newDatas.size()>0){
    		mDatas = newDatas;
    	}else{
    		// Null or empty input clears the held list in place, which is the caller's own list if
    		// a non-empty one was stored before.
    		mDatas.clear();
    	}
    	notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final ViewHolder viewHolder = getViewHolder(convertView, parent,
                position);

        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();

    }
    
    private ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		return ViewHolder.getViewHolder(mContext,convertView,parent,mItemLayoutId,position);
	}

	public abstract void convert(ViewHolder helper, T item);

}
