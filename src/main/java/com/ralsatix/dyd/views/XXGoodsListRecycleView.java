package com.ralsatix.dyd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Goods list whose rows fall into groups, each opened by a title row. The title of the group
 * that the first visible row belongs to stays pinned at the top; the next title pushes it up.
 */
public class XXGoodsListRecycleView extends RecyclerView {

    /**
     * Holder drawn as the pinned title; made by the adapter for the title's view type.
     */
    private ViewHolder mPinnedHolder;

    public XXGoodsListRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter for this list: tells which title row a row belongs to.
     */
    public static abstract class XXShopGoodsAdapter<VH extends ViewHolder> extends Adapter<VH> {

        /**
         * @return the position of the title row of position's group, or -1 if it has none
         */
        public abstract int getGroupPosition(int position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getAdapter() instanceof XXShopGoodsAdapter && getChildCount() > 0) {
            drawPinnedTitle(canvas, (XXShopGoodsAdapter) getAdapter());
        }
    }

    @SuppressWarnings("unchecked")
    private void drawPinnedTitle(Canvas canvas, XXShopGoodsAdapter adapter) {
        int first = getChildAdapterPosition(getChildAt(0));
        if (first == NO_POSITION) {
            return;
        }
        int group = adapter.getGroupPosition(first);
        if (group < 0) {
            return;
        }

        int type = adapter.getItemViewType(group);
        if (mPinnedHolder == null || mPinnedHolder.getItemViewType() != type) {
            mPinnedHolder = adapter.createViewHolder(this, type);
        }
        adapter.onBindViewHolder(mPinnedHolder, group);
        View title = mPinnedHolder.itemView;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        title.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        title.layout(0, 0, width, title.getMeasuredHeight());

        // The first title row below the top that overlaps the pinned one pushes it up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= title.getHeight()) {
                break;
            }
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && adapter.getGroupPosition(position) == position) {
                offset = child.getTop() - title.getHeight();
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        title.draw(canvas);
        canvas.restore();
    }
}
