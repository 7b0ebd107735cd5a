/*
 * Pages a fixed list of views. instantiateItem adds the view at the position to the pager and
 * returns that view as the page key, which is why isViewFromObject can compare by identity.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器：每页就是传入的一个 View
 */
public class IntroductionAdapter extends PagerAdapter {

    private final List<View> mViews;

    public IntroductionAdapter(Context context, List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list after removal, so paging back adds the same instance again.
        container.removeView((View) object);
    }
}
