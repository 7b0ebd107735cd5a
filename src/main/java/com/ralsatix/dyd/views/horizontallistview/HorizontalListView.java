/*
 * Shows a ListAdapter's rows side by side and scrolls them sideways, keeping attached only the
 * rows that cover the visible width. A horizontal drag moves mNextX and a fling drives the
 * Scroller; both request a layout. onLayout turns the gap between mCurrentX and mNextX into a
 * shift, drops rows that leave the screen, fetches rows for the uncovered side and lays them all
 * out. Removed rows wait in a queue and go back to the adapter as convert views.
 */
package com.ralsatix.dyd.views.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays its rows out from left to right and scrolls and flings sideways. Only the rows
 * on screen are attached; rows that scroll off are handed back to the adapter as convert views.
 * A tap on a row that does not handle clicks itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position just left of the first attached row. */
    private int mLeftViewIndex = -1;
    /** Adapter position just right of the last attached row. */
    private int mRightViewIndex = 0;
    /** Scroll offset laid out last, and the one to lay out next. */
    private int mCurrentX;
    private int mNextX;
    /**
     * Largest scroll offset; it stays Integer.MAX_VALUE until the adapter's last row has been
     * added, so until then scrolling right has no bound.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first attached row, 0 or less. */
    private int mDisplayOffset;
    /**
     * Rows taken off the list; poll gives null when the queue is empty, which lets the adapter
     * inflate a new row.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * True once the current gesture has been taken as a horizontal scroll; it turns taps off and
     * makes the list intercept touches.
     */
    private boolean mScrolling;
    /**
     * Set by onChanged so that the next onLayout rebuilds the rows from the start.
     */
    private boolean mDataChanged;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    private final Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                mScrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly vertical drag is left to the parent.
                if (!mScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false;
                }
                if (!mScrolling) {
                    mScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the rows left.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mScrolling) {
                    return false;
                }
                // Flings from the current offset within 0 to mMaxX; the velocity is negated
                // because a leftward fling has negative velocity and must raise the offset.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** Called once, before the first layout. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        requestLayout();
    }

    /** This list has no selection. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** This list has no selection. */
    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        for (int i = 0; i < getChildCount(); i++) {
            // Attached rows are queued before removal so the next fill reuses them as convert
            // views.
            mRemovedViewQueue.offer(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as tall as its first row.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || mAdapter.getCount() == 0) {
            return;
        }
        boolean attached = getChildCount() > 0;
        // With no row attached, the first row is built only to be measured and then goes back to
        // the queue.
        View child = attached ? getChildAt(0) : mAdapter.getView(0, mRemovedViewQueue.poll(), this);
        measureRow(child, heightMeasureSpec);
        int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
        if (!attached) {
            mRemovedViewQueue.offer(child);
        }
    }

    private void measureRow(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // A fixed width is kept; otherwise the row is measured unbounded and takes the width it
        // wants.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            // Rows are built again from the start.
            reset();
            mDataChanged = false;
        }
        // While a fling runs, each layout takes the Scroller's current position as the offset.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // The offset is clamped to 0 through mMaxX, and reaching either end stops the fling.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far the rows move in this pass: going from 100 to 130 gives -30, moving each
        // row 30 pixels left. Rows are dropped before filling so their views are in the queue, and
        // placed last once the set of rows is final.
        int dx = mCurrentX - mNextX;
        removeNonVisibleRows(dx);
        fillList(dx);
        positionRows(dx);
        mCurrentX = mNextX;

        if (!mScroller.isFinished()) {
            post(mLayoutRunnable);
        }
    }

    private void addAndMeasureRow(View child, int index) {
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        measureRow(child, heightSpec);
        // Passing true keeps addViewInLayout from requesting another layout while this one is
        // running.
        addViewInLayout(child, index, child.getLayoutParams(), true);
    }

    private void fillList(int dx) {
        int rightEdge = 0;
        if (getChildCount() > 0) {
            rightEdge = getChildAt(getChildCount() - 1).getRight();
        }
        // rightEdge + dx is where the right edge will be after the shift; rows are added until it
        // reaches the width or the adapter runs out.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureRow(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Example: mCurrentX 0, width 300 and five rows of 100 make rightEdge 500, so mMaxX is
            // 200.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last row is in: the end of the scroll range is known.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }

        int leftEdge = 0;
        if (getChildCount() > 0) {
            leftEdge = getChildAt(0).getLeft();
        }
        // Rows are added on the left while a gap would open there; each one moves mDisplayOffset
        // left by its width so positionRows starts further left.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureRow(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    private void removeNonVisibleRows(int dx) {
        View child = getChildAt(0);
        // Rows that would end at or left of 0 after the shift are removed; mDisplayOffset grows by
        // each width so the next row keeps its place, and mLeftViewIndex moves right.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Rows that would start at or past the right edge are removed; mRightViewIndex steps back
        // so they are fetched again when scrolled back.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionRows(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // Example: mDisplayOffset -30 and dx -20 put the first row at -50 and each following row
        // one width further right.
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event once, whether a row or this list handles it.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a horizontal scroll has started, events are taken away from the rows.
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An ACTION_UP that ended no scroll counts as a tap; returning true keeps the rest of each
        // gesture coming here.
        if (ev.getAction() == MotionEvent.ACTION_UP && !mScrolling) {
            performClickAt((int) ev.getX(), (int) ev.getY());
        }
        return true;
    }

    private void performClickAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                // Attached row i is adapter position mLeftViewIndex + 1 + i, so with
                // mLeftViewIndex 3 the third row (i = 2) is position 6.
                int position = mLeftViewIndex + 1 + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
