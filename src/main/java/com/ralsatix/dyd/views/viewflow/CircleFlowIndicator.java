/*
 * Draws a row of page dots for a ViewFlow, sized and centred from the radius and spacing
 * dimensions. The ViewFlow registers itself through setViewFlow, which sets the dot count. It then
 * calls onSwitched on each page change, which moves the filled dot. setViewFlow must come before
 * measuring or drawing, because the count is read from the ViewFlow.
 */
package com.ralsatix.dyd.views.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dianyadian.consumer.R;

/**
 * One dot per page of a ViewFlow: the current page's dot is filled, the others are rings.
 */
public class CircleFlowIndicator extends View {

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This radius is also the base for the ring stroke width, which is a third of it.
     */
    private final float mRadius;
    private final float mSpacing;
    private ViewFlow mViewFlow;
    /**
     * This position is compared with each dot index when drawing. It starts at 0 until the first
     * onSwitched.
     */
    private int mCurrent;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.views_flow_indicator_radius);
        mSpacing = getResources().getDimension(R.dimen.views_flow_indicator_spacing);
        mActivePaint.setStyle(Paint.Style.FILL);
        mActivePaint.setColor(getResources().getColor(R.color.com_accent));
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setStrokeWidth(mRadius / 3);
        mInactivePaint.setColor(getResources().getColor(R.color.com_dot_inactive));
    }

    void setViewFlow(ViewFlow viewFlow) {
        mViewFlow = viewFlow;
        // The number of dots can change the measured width, so a layout pass is asked for as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    /** Called by the ViewFlow when it shows another page. */
    void onSwitched(View view, int position) {
        mCurrent = position;
        invalidate();
    }

    private int getCount() {
        return mViewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot takes 2r, and there are count-1 gaps. With r=4, spacing=6 and 3 pages, that is
        // 24+12=36, plus padding and one extra pixel after the float is cut to int.
        int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mSpacing)
                + getPaddingLeft() + getPaddingRight() + 1;
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // The dots are centred in whatever width the view was given.
        float dotsWidth = count * 2 * mRadius + Math.max(0, count - 1) * mSpacing;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
        // All dots share one vertical centre, the middle of the space inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // The dot centres step by a dot diameter plus one gap. With r=4 and spacing=6, dot 2
            // sits at left+4+20=left+24.
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            if (i == mCurrent) {
                canvas.drawCircle(cx, cy, mRadius, mActivePaint);
            } else {
                // The ring's radius is cut by half the stroke, so its outer edge lines up with the
                // filled dot. With r=6 the stroke is 2 and the drawn radius is 5, so the outer
                // edge is at 6.
                canvas.drawCircle(cx, cy, mRadius - mInactivePaint.getStrokeWidth() / 2, mInactivePaint);
            }
        }
    }
}
