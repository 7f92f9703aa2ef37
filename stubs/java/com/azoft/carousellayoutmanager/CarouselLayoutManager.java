// Stand-in for the unserved com.azoft.carousellayoutmanager library: a horizontal carousel
// that lays its items out around the centre item. Written from the app's calls only.
package com.azoft.carousellayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * No scroll methods are overridden here, so it cannot be scrolled by touch, unlike the library's
 * carousel.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    public interface PostLayoutListener {
        void transformChild(View child, int offsetFromCenter);
    }

    private final boolean circleLayout;
    private int centerItemPosition;
    private int maxVisibleItems = 2;
    private PostLayoutListener postLayoutListener;

    /**
     * The orientation is ignored and items are always laid out horizontally, while the library
     * also lays out vertically.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public int getCenterItemPosition() {
        return centerItemPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            return;
        }
        centerItemPosition = Math.min(centerItemPosition, count - 1);
        Set<Integer> placed = new HashSet<Integer>();
        for (int offset = 0; Math.abs(offset) <= maxVisibleItems; offset = offset > 0 ? -offset : 1 - offset) {
            int position = centerItemPosition + offset;
            if (circleLayout) {
                position = ((position % count) + count) % count;
            }
            if (position < 0 || position >= count || !placed.add(position)) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int left = (getWidth() - width) / 2 + offset * width;
            int top = (getHeight() - height) / 2;
            layoutDecorated(child, left, top, left + width, top + height);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, offset);
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        centerItemPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Jumps at once instead of animating as the library does.
        scrollToPosition(position);
    }
}
