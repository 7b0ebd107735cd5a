/*
 * Wraps a ListView in PullToRefreshBase and tells the base, through isReadyForPullStart and
 * isReadyForPullEnd, when a pull may begin at either end of the list. The base builds the list via
 * createRefreshableView. The empty view lives in the base's mRefreshableViewWrapper next to the
 * list.
 */
package com.ralsatix.dyd.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * The empty view added last by setEmptyView, kept so that the next call can take it out of the
     * wrapper.
     */
    private View mEmptyView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Moves the view from wherever it is into this widget, over the list, so it can still be
     * pulled while the list is empty. The previous empty view is taken out.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        // The size is read before the view leaves its old parent, because it is reused for the new
        // FrameLayout params. The view must already have layout params.
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        mRefreshableViewWrapper.addView(emptyView,
                new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
        // The ListView then shows this view instead of itself whenever its adapter is empty.
        getRefreshableView().setEmptyView(emptyView);
        mEmptyView = emptyView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as scrolled to the top, so a pull can start over the empty view.
        if (list.getAdapter().isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        // The list is at its top only if position 0 is the first child and that child's top has
        // not moved above the top padding. For example, a top of -5 with padding 0 means it is
        // partly scrolled off, so the result is false.
        return list.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        // As at the start, an empty list counts as scrolled to its end.
        if (list.getAdapter().isEmpty()) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The list is at its end only if the last adapter position is visible and the last child's
        // bottom sits within the height minus the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
