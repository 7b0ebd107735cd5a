/*
 * Extends the pull-to-refresh layout so that a gesture which moves sideways past the touch slop is
 * left to the children instead of being intercepted. It also lets an outside callback decide
 * whether the child can still scroll up. The sideways test depends on state kept from ACTION_DOWN
 * to later moves within one gesture. addInterestView keeps a list of views and clears it when
 * given null.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private static final String TAG = CustomSwipeToRefresh.class.getSimpleName();

    private int mTouchSlop;
    /**
     * The X position of the last ACTION_DOWN, used as the baseline for the sideways distance.
     */
    private float mPrevX;

    private List<View> mInterestViews = new ArrayList<>();
    /**
     * Once set, it stays true until the next ACTION_DOWN, so the rest of the gesture is never
     * intercepted.
     */
    private boolean mDeclined;

    private CanChildScrollUpCallback mCanChildScrollUpCallback;

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        mCanChildScrollUpCallback = canChildScrollUpCallback;
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 允许ListView 等滚动的子控件响应Touch事件
     *
     * @param v 传入null时清空列表
     */
    public void addInterestView(View v) {

        // null clears the list rather than being added to it.
        if (v == null) {
            mInterestViews.clear();
        } else {
            mInterestViews.add(v);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The X position is read from a copy that is recycled at once, and it equals
                // ev.getX().
                final MotionEvent vtev = MotionEvent.obtain(ev);
                mPrevX = vtev.getX();
                vtev.recycle();
                mDeclined = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // Example: slop 16 px, down at x=100, move to x=120 gives a difference of 20 > 16,
                // so this move and every later move return false, even if the finger comes back.
                // Moves inside the slop fall through to the parent's logic.
                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        // When a callback is set, it replaces the default check entirely. Returning true blocks
        // the pull-to-refresh for that gesture.
        return mCanChildScrollUpCallback != null ? mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp() : super.canChildScrollUp();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
