package com.ralsatix.dyd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.util.XXLog;

/**
 * Flow layout that places children left to right and wraps to a new row when the width runs out.
 */
public class MyViewGroup extends ViewGroup {

	private static final int PADDING_VERTICAL = 0;
	private static final int PADDING_HOR = 0;
	private int SIDE_MARGIN = 5;
	private int CENTER_MARGIN = 5;

	public MyViewGroup(Context context) {
		super(context);
		// Both margins take the same dimension, replacing the field default of 5.
		SIDE_MARGIN = CENTER_MARGIN = (int)context.getResources().getDimension(R.dimen.com_home_margin_8);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
        SIDE_MARGIN = CENTER_MARGIN = (int)context.getResources().getDimension(R.dimen.com_home_margin_8);
	}

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        SIDE_MARGIN = CENTER_MARGIN = (int)context.getResources().getDimension(R.dimen.com_home_margin_8);
	}

	/**
	 * 自定义ViewGroup一般来说，我们大抵上需要重写ViewGroup两个方法，
	 * onMeasure()和onLayout()，
	 * 因为要计算内部各个元素的(自)宽高和(子控件)位置参数。
	 * 只要我们自定义的ViewGroup能够根据条件动态计算宽高和位置参数，
	 * 我们整个ViewGroup的可“拓展性”就增强了， 就不至于显得那么“死”。
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int autualWidth = r - l;
		int x = SIDE_MARGIN;
		int rows = 1;
		// Bottom of the rows above the current one, and the height of its tallest child so far.
		int rowTop = 0;
		int rowHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			XXLog.d("ViewGroup", "onLayout  view。。width====" + width + "   height====" + height);
			// x is the current child's right edge plus one CENTER_MARGIN.
			x += CENTER_MARGIN + width;
			//换行
			if (x > autualWidth) {
				x = width + SIDE_MARGIN;
				rows++;
				rowTop += CENTER_MARGIN + rowHeight;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, height);

			// Each row starts CENTER_MARGIN below the tallest child of the row above. Example:
			// heights 40, margin 8, row 2 spans 56 to 96.
			int y = rowTop + CENTER_MARGIN + height;
			XXLog.d("ViewGroup", "onLayout  x====" + x + "   y====" + y);
			// On row 1, x carries an extra CENTER_MARGIN. Example: margin 8, width 100 gives x =
			// 116, laid out from 8 to 108.
			if (rows == 1){
				view.layout(x - width - CENTER_MARGIN, y - height, x - CENTER_MARGIN, y);
			} else {
				view.layout(x - width, y - height, x, y);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rows = 1;
		// Rows are counted as onLayout places them, from the side margin.
		int x = SIDE_MARGIN;
		int y = 0;
		int rowTop = 0;
		int rowHeight = 0;
		int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);
			// Overrides any padding the child had with zero.
			child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
			// Unspecified specs let each child take its natural size, ignoring this group's width.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			XXLog.d("ViewGroup", "onMeasure   childview。。width====" + width + "   height====" + height);

			x += CENTER_MARGIN + width;
			if (x > actualWidth) {
				x = width + SIDE_MARGIN;
				rows++;
				rowTop += CENTER_MARGIN + rowHeight;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, height);

			y = rowTop + CENTER_MARGIN + rowHeight;
		}

		XXLog.d("ViewGroup", "onMeasure  actualWidth====" + actualWidth + "   y====" + y);
		// Height is the bottom of the last row (its tallest child), or 0 with no children.
		setMeasuredDimension(actualWidth, y);
	}
}
