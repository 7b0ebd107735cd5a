package com.ralsatix.dyd.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;

/**
 * Wraps a scrolling view between a header and a footer. Pulling down at the top opens the header
 * and asks for a refresh, pulling up at the end opens the footer and asks for more; the open part
 * shows a progress bar until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull distance is the finger's travel divided by this. */
    private static final float FRICTION = 2.0f;

    /** Pulling down at the top always refreshes; BOTH also loads more by pulling up at the end. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        /** Pulled down at the top: load from the start. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled up at the end: load the next part. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    /** Holds the refreshable view and, while one is set, its empty view. */
    protected final FrameLayout mRefreshableViewWrapper;
    private final View mHeader;
    private final View mFooter;
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    /** While dragging: true for the header, false for the footer. */
    private boolean mPullingFromStart;
    private boolean mBeingDragged;
    private float mInitialY;
    private float mInitialX;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = getResources().getDimensionPixelSize(R.dimen.views_pull_to_refresh_height);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = inflater.inflate(R.layout.w_pull_to_refresh_loading, this, false);
        mFooter = inflater.inflate(R.layout.w_pull_to_refresh_loading, this, false);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addView(mHeader);
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** @return true when the view is at its top, so a pull down may start */
    protected abstract boolean isReadyForPullStart();

    /** @return true when the view is at its end, so a pull up may start */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Opens the header and calls the listener as a pull down would. */
    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        startRefreshing(true);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setLoadingState(mHeader, 0, R.string.views_pull_down_to_refresh, false);
        setLoadingState(mFooter, 0, R.string.views_pull_up_to_load, false);
    }

    private void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        if (fromStart) {
            setLoadingState(mHeader, mLoadingHeight, R.string.is_loading, true);
        } else {
            setLoadingState(mFooter, mLoadingHeight, R.string.is_loading, true);
        }
        if (fromStart) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void setLoadingState(View loading, int height, int textId, boolean progress) {
        ViewGroup.LayoutParams params = loading.getLayoutParams();
        params.height = height;
        loading.setLayoutParams(params);
        ((TextView) loading.findViewById(R.id.tv_pull_to_refresh)).setText(textId);
        loading.findViewById(R.id.pb_pull_to_refresh).setVisibility(progress ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mInitialX = ev.getX();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                float dx = ev.getX() - mInitialX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && isReadyForPullStart()) {
                        mPullingFromStart = true;
                        mBeingDragged = true;
                    } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
                        mPullingFromStart = false;
                        mBeingDragged = true;
                    }
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                mInitialY = ev.getY();
                mInitialX = ev.getX();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    onInterceptTouchEvent(ev);
                }
                if (mBeingDragged) {
                    showPull(pullDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP && pullDistance(ev) >= mLoadingHeight) {
                        startRefreshing(mPullingFromStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private int pullDistance(MotionEvent ev) {
        float distance = (ev.getY() - mInitialY) / FRICTION;
        return (int) Math.max(0, mPullingFromStart ? distance : -distance);
    }

    private void showPull(int distance) {
        boolean release = distance >= mLoadingHeight;
        if (mPullingFromStart) {
            setLoadingState(mHeader, distance, release ? R.string.views_release_to_refresh
                    : R.string.views_pull_down_to_refresh, false);
        } else {
            setLoadingState(mFooter, distance, release ? R.string.views_release_to_load
                    : R.string.views_pull_up_to_load, false);
        }
    }
}
