package com.ralsatix.dyd.views.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsatix.dyd.util.XXLog;

/**
 * ViewPager for PhotoView pages. A pinch that lifts one finger can make ViewPager's intercept
 * throw "pointerIndex out of range"; the event is then left to the page.
 */
public class HackyViewPager extends ViewPager {
    private static final String TAG = HackyViewPager.class.getSimpleName();

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            XXLog.e(TAG, "onInterceptTouchEvent", e);
            return false;
        }
    }
}
