/*
 * Adapts the support GridLayoutManager for D-pad navigation in a RecyclerView.
 * onInterceptFocusSearch keeps focus on the current item at the ends of a horizontal list. Before
 * an UP or DOWN move it scrolls the list so the target row is laid out. When the default search
 * still fails, onFocusSearchFailed replaces its answer with the item one step or one span away,
 * computed by computeNextPosition from getSpanDelta and isOutOfBounds. smoothScrollToPosition uses
 * a scroller that focuses the target when it stops; layout swallows IndexOutOfBoundsException, and
 * predictive animations are off.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * @name GridLayoutManager
 * @description RecyclerView TV焦点处理
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    //水平方向到达首尾时保持当前焦点；上下移动时先滚动到目标位置
    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int position = getPosition(focused);
        int itemCount = getItemCount();

        // In a horizontal grid, the focused view is returned so focus stays in the list in three
        // cases: RIGHT on the last item, LEFT on position 0 or 1, and RIGHT on the second-to-last
        // item when the count is even. Example: with 10 items, RIGHT from position 8 stays put
        // because 10 is even.
        if (getOrientation() == HORIZONTAL && (
                (direction == View.FOCUS_RIGHT && position == itemCount - 1) || (direction == View.FOCUS_LEFT && (position == 0 || position == 1)) ||
                        (direction == View.FOCUS_RIGHT && itemCount % 2 == 0 && position == itemCount - 2))) {
            return focused;
        }

        // The target is one span back; when it falls outside the adapter range the default search
        // decides. Otherwise the list first scrolls so the target is attached.
        if (direction == View.FOCUS_UP) {
            int newPosition = position - getSpanCount();
            int firstVisiblePos = findFirstVisibleItemPosition();
            if (newPosition < 0 || newPosition >= itemCount) {
                return super.onInterceptFocusSearch(focused, direction);
            }

            //向上方向有view未显示，先滚动列表
            if (newPosition < firstVisiblePos) {
                scrollToPosition(newPosition);
            }
            // Example: with 4 spans, UP from position 5 targets 1, which lies in the first row, so
            // the list also scrolls to position 0.
            if (newPosition >= 0 && newPosition < getSpanCount()) {
                scrollToPosition(0);
            }
        }

        // DOWN from the last row keeps focus on the current item. Example: 10 items and 4 spans,
        // position 7 targets 11, which is past the end. A target beyond the last visible item is
        // scrolled into view first.
        if (direction == View.FOCUS_DOWN) {
            int lastVisiblePos = findLastVisibleItemPosition();
            int newPosition = position + getSpanCount();
            if (newPosition < 0 || newPosition >= itemCount) {
                return focused;
            }

            //向下方向有view未显示，先滚动列表
            if (newPosition > lastVisiblePos) {
                scrollToPosition(newPosition);
            }
        }


        return super.onInterceptFocusSearch(focused, direction);
    }

    /**
     * The superclass result only signals success or failure; on success the view returned is the
     * one at computeNextPosition's position instead, which is null if that position is not
     * attached.
     */
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d("GridLayoutManager", "onFocusSearchFailed");
        View nextFocusView = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        if (nextFocusView == null) {
            return null;
        }

        int focusedPos = getPosition(focused);
        int nextFocusPos = computeNextPosition(focusedPos, focusDirection);
        nextFocusView = findViewByPosition(nextFocusPos);

        return nextFocusView;
    }


    /**
     * Returns focusedPos unchanged when the step would leave the grid.
     */
    protected int computeNextPosition(int focusedPos, int focusDirection) {
        int nextFocusPos;
        int spanDelta = getSpanDelta(focusDirection);

        if (!isOutOfBounds(focusedPos, spanDelta)) {
            nextFocusPos = focusedPos + spanDelta;
        } else {
            nextFocusPos = focusedPos;
        }

        return nextFocusPos;
    }

    /**
     * Maps a direction to a change in adapter position: moving along the span axis changes it by
     * 1, moving across it changes it by spanCount. Any other direction gives 0.
     */
    protected int getSpanDelta(int focusDirection) {
        int spanDelta = 0;
        int spanCount = getSpanCount();
        int orientation = getOrientation();

        if (orientation == VERTICAL) {
            switch (focusDirection) {
                case (View.FOCUS_LEFT):
                    spanDelta = -1;
                    break;
                case (View.FOCUS_UP):
                    spanDelta = -spanCount;
                    break;
                case (View.FOCUS_RIGHT):
                    spanDelta = 1;
                    break;
                case (View.FOCUS_DOWN):
                    spanDelta = spanCount;
                    break;
            }
        } else if (orientation == HORIZONTAL) {
            switch (focusDirection) {
                case (View.FOCUS_LEFT):
                    spanDelta = -spanCount;
                    break;
                case (View.FOCUS_UP):
                    spanDelta = -1;
                    break;
                case (View.FOCUS_RIGHT):
                    spanDelta = spanCount;
                    break;
                case (View.FOCUS_DOWN):
                    spanDelta = 1;
                    break;

            }
        }

        return spanDelta;
    }

    /**
     * A step of 1 is checked against the item's index within its span group; for example, 4 spans
     * and position 7 give 7 % 4 + 1 = 4, which is out of bounds. Larger steps are checked against
     * the adapter range.
     */
    private boolean isOutOfBounds(int focusedPos, int spanDelta) {
        boolean oob = false;
        int spanCount = getSpanCount();

        if (Math.abs(spanDelta) == 1) {
            int pos = focusedPos % spanCount + spanDelta;
            if (pos < 0 || pos >= spanCount) {
                oob = true;
            }
        } else {
            int pos = focusedPos + spanDelta;
            if (pos < 0 || pos >= getItemCount()) {
                oob = true;
            }
        }

        return oob;
    }

    /**
     * The scroller takes its direction vector from the superclass through computeScrollVector, and
     * it focuses the target item when scrolling ends.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        FocusSmoothScroller smoothScroller = new FocusSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return GridLayoutManager.this.computeScrollVector(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * by {@link FocusSmoothScroller}
     *
     * @param position 位置信息
     * @return 方向向量
     */
    public PointF computeScrollVector(int position) {
        return super.computeScrollVectorForPosition(position);
    }

    /**
     * When scrolling stops, it requests focus on the target item if that item is laid out.
     */
    abstract class FocusSmoothScroller extends LinearSmoothScroller {

        public FocusSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected void onStop() {
            super.onStop();
            View view = findViewByPosition(getTargetPosition());
            if (view != null) {
                view.requestFocus();
            }

            super.onStop();
        }
    }


    /**
     * 布局时忽略 IndexOutOfBoundsException
     *
     * @param recycler recycler
     * @param state    state
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is printed and dropped, so that layout pass
        // ends early instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false skips the pre-layout pass that RecyclerView runs for predictive item
     * animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
