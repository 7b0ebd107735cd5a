/*
 * Lays out attached pages side by side, each one view-width wide at x = i*width, and scrolls
 * horizontally so the current one fills the view. mLoadedViews holds the attached window starting
 * at adapter position mFirstLoaded. loadPages rebuilds that window after a jump, a finished scroll
 * or an adapter change, then tells the indicator. Touches become a drag once they pass the slop
 * sideways, and a release snaps to a page with the Scroller. computeScroll then commits that page
 * through mNextScreen.
 */
package com.ralsatix.dyd.views.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through an adapter's views sideways, one full-width page at a time. Only the current page
 * and up to SIDE_BUFFER pages on each side are attached. It can turn the pages by itself every
 * TIME_SPAN milliseconds, going back to the first page after the last.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Release speed in pixels per second above which a fling turns one page instead of snapping to
     * the nearest page.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int INVALID_SCREEN = -1;
    /** Pages kept attached on each side of the current one. */
    private static final int SIDE_BUFFER = 2;
    /** Milliseconds between automatic page turns. */
    private static final long TIME_SPAN = 3000;

    private Adapter mAdapter;
    /** Attached pages, in adapter order from mFirstLoaded. */
    private final List<View> mLoadedViews = new ArrayList<View>();
    private int mFirstLoaded;
    private int mCurrentIndex;
    /**
     * The page a running Scroller animation is heading to. computeScroll loads around it once the
     * animation ends. INVALID_SCREEN means no page is pending.
     */
    private int mNextScreen = INVALID_SCREEN;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private float mLastMotionX;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private CircleFlowIndicator mIndicator;
    /** Scrolling parent that must leave a sideways drag to this view. */
    private ViewGroup mViewGroup;

    private boolean mAutoFlow;
    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable posts itself again after every run, even when showNextPage does
            // nothing, so the timer keeps running until stopAutoFlowTimer or detach.
            showNextPage();
            postDelayed(this, TIME_SPAN);
        }
    };

    /**
     * Both a change and an invalidation rebuild every attached page from the adapter.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadPages();
        }

        @Override
        public void onInvalidated() {
            reloadPages();
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter first, so its changes no longer rebuild these
        // pages.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        // A new adapter always opens at its first page.
        mCurrentIndex = 0;
        reloadPages();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        // The indicator reads its count from this view, so it is linked back before it measures.
        mIndicator.setViewFlow(this);
    }

    /** Number of pages, for the indicator. */
    public int getViewsCount() {
        return mAdapter.getCount();
    }

    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        removeCallbacks(mAutoFlowRunnable);
        postDelayed(mAutoFlowRunnable, TIME_SPAN);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    public View getSelectedView() {
        // The current page's slot in the window. It is out of range, giving null, when no pages
        // are loaded.
        int index = mCurrentIndex - mFirstLoaded;
        return index >= 0 && index < mLoadedViews.size() ? mLoadedViews.get(index) : null;
    }

    /** Shows the page at once, without scrolling to it. */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        // Passing an empty list means pages that leave the window are reused for new positions,
        // while pages that stay in range are kept as they are.
        loadPages(position, new ArrayList<View>());
    }

    private void showNextPage() {
        int count = getViewsCount();
        // With no pages, one page, or the user dragging, this turn is skipped.
        if (count <= 1 || mDragging) {
            return;
        }
        if (mCurrentIndex + 1 < count) {
            snapToScreen(mCurrentIndex + 1);
        } else {
            // After the last page, the flow jumps back to page 0 without scrolling through the
            // pages between.
            setSelection(0);
        }
    }

    /** The adapter's pages changed: all attached pages are built again. */
    private void reloadPages() {
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        // The window is emptied before loadPages, so no page counts as still in range. Every old
        // page becomes a convert view for the adapter.
        List<View> recycled = new ArrayList<View>(mLoadedViews);
        mLoadedViews.clear();
        int count = getViewsCount();
        // The current index is clamped into the new count. For count 0, min(i,-1) is -1, and max
        // gives 0.
        loadPages(Math.max(0, Math.min(mCurrentIndex, count - 1)), recycled);
    }

    /**
     * Attaches the pages around position, reusing attached pages that stay in range and handing
     * the others to the adapter as convert views.
     */
    private void loadPages(int position, List<View> recycled) {
        int count = getViewsCount();
        // The window is position±2, cut at both ends. Position 5 of 10 gives pages 3..7, and
        // position 0 gives 0..2.
        int first = Math.max(0, position - SIDE_BUFFER);
        int last = Math.min(count - 1, position + SIDE_BUFFER);

        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < mLoadedViews.size(); i++) {
            int p = mFirstLoaded + i;
            // Old pages outside the new window are set aside for reuse.
            if (p < first || p > last) {
                recycled.add(mLoadedViews.get(i));
            }
        }
        for (int p = first; p <= last; p++) {
            int old = p - mFirstLoaded;
            // Old pages still in range keep their view. The old offset is p - mFirstLoaded,
            // measured before mFirstLoaded moves.
            if (old >= 0 && old < mLoadedViews.size()) {
                pages.add(mLoadedViews.get(old));
            } else {
                // Convert views are handed out in the order they were set aside. Null is passed
                // once none are left.
                View convert = recycled.isEmpty() ? null : recycled.remove(0);
                pages.add(mAdapter.getView(p, convert, this));
            }
        }

        // The children are replaced in layout, without a separate layout request for each add, and
        // requestLayout below follows once the window is complete.
        removeAllViewsInLayout();
        mLoadedViews.clear();
        mLoadedViews.addAll(pages);
        for (View page : pages) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Pages are appended in window order, so child i is adapter position mFirstLoaded+i,
            // as onLayout and the scroll offset expect.
            addViewInLayout(page, -1, params, true);
        }
        mFirstLoaded = first;
        // Count 0 leaves no pages, and then the index rests at 0.
        mCurrentIndex = count == 0 ? 0 : position;
        // The scroll is set to the current page's slot. Position 5 with first 3 and width 1080
        // scrolls to 2160.
        scrollTo((mCurrentIndex - mFirstLoaded) * getWidth(), 0);
        requestLayout();
        invalidate();
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrentIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every page is forced to exactly this view's width, matching the one-width slots of
        // onLayout.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page's height follows its own params within this view's height spec. Pages with
            // no params got MATCH_PARENT by WRAP_CONTENT in loadPages.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    child.getLayoutParams().height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Without an exact height this view is as tall as its tallest page.
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i takes the slot from i*width to (i+1)*width, its top at 0.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change moves the slots, so the scroll is set again to keep the current page in
        // view.
        scrollTo((mCurrentIndex - mFirstLoaded) * w, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAutoFlow survives detaching, so reattaching restarts the timer it had.
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the posted runnable is removed here. mAutoFlow stays as it was.
        removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastMotionX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Once a sideways drag is found, the gesture is taken from the children and goes to
        // onTouchEvent.
        return mDragging;
    }

    /** A drag that is more sideways than up or down, past the touch slop, turns pages. */
    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Only the first move past the slop that is more sideways than vertical starts a drag.
        // Later moves see mDragging already set.
        if (!mDragging && dx > mTouchSlop && dx > dy) {
            mDragging = true;
            mLastMotionX = ev.getX();
            // A drag stops a page turn that is under way; the release picks the page again.
            mScroller.forceFinished(true);
            mNextScreen = INVALID_SCREEN;
            // The parent, or the scrolling container given by setViewGroup, is asked not to
            // intercept for the rest of the gesture.
            ViewGroup parent = mViewGroup != null ? mViewGroup : (ViewGroup) getParent();
            parent.requestDisallowInterceptTouchEvent(true);
            // The auto turn is held off while dragging. The release in onTouchEvent posts it again
            // if mAutoFlow is set.
            removeCallbacks(mAutoFlowRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastMotionX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    // Moving the finger left gives a positive delta and scrolls toward later
                    // pages. The motion start is updated every move, so deltas add up.
                    int delta = (int) (mLastMotionX - ev.getX());
                    mLastMotionX = ev.getX();
                    int maxScroll = (getChildCount() - 1) * getWidth();
                    // The scroll is clamped to the attached pages only. With 3 children and width
                    // 1000, it stays within 0..2000.
                    int target = Math.max(0, Math.min(maxScroll, getScrollX() + delta));
                    scrollTo(target, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Velocity is in pixels per second, capped at the system's maximum fling
                    // speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    // A fast move to the right goes back a page unless already at page 0. A fast
                    // move to the left goes forward unless at the last page.
                    if (velocityX > SNAP_VELOCITY && mCurrentIndex > 0) {
                        snapToScreen(mCurrentIndex - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentIndex < getViewsCount() - 1) {
                        snapToScreen(mCurrentIndex + 1);
                    } else {
                        snapToDestination();
                    }
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The timer is restarted after any release, even one that was not a drag.
                if (mAutoFlow) {
                    startAutoFlowTimer();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void snapToDestination() {
        int width = getWidth();
        // The nearest page is found by rounding the scroll to whole widths. Scroll 1600 with width
        // 1000 and first 3 gives (1600+500)/1000=1, so page 4.
        int screen = mFirstLoaded + (getScrollX() + width / 2) / width;
        snapToScreen(Math.max(0, Math.min(getViewsCount() - 1, screen)));
    }

    private void snapToScreen(int position) {
        mNextScreen = position;
        // The target scroll is the page's slot in the current window, so the page must be
        // attached. Callers only pass neighbours or clamped pages.
        int delta = (position - mFirstLoaded) * getWidth() - getScrollX();
        // The animation lasts 2 ms per pixel. A 1080 px turn takes 2160 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the Scroller's position and asks for another frame until the
            // animation ends.
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            int next = mNextScreen;
            // This is cleared before loadPages, so the rebuild cannot run again on a later frame.
            mNextScreen = INVALID_SCREEN;
            loadPages(next, new ArrayList<View>());
        }
    }
}
