package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * An extension of {@link GridLayoutManager} that attempts to determine the span count (column
 * number) based on the RecyclerView width and {@link #spanCount}.
 * 
 * {@link #spanCount} <b>gives the minimum amount of columns</b>. When
 * {@link DisplayUtils#isLandscape(Context)} holds, up to nine span counts starting at the minimum
 * are tried, and the one whose column width is closest to
 * {@link DisplayUtils#getPortraitWidth(Context)} divided by the minimum is used; in case of a tie
 * the smaller span count wins, and the search stops as soon as the difference grows.
 * 
 * Use {@link #setSpanCount(int)} to set the span count and let the span count
 * computation know what the minimum number of columns is; {@link #computeSpanCount(int)}
 * is used internally to compute the span count to actually use.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the manager does not keep a detached RecyclerView alive. It is cleared on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    /**
     * The minimum set through setSpanCount. The computed count goes to the grid directly, so every
     * computation starts from this minimum.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * The set column count is treated as the minimum column count by {@link #computeSpanCount(int)}.
     */
    @Override
    public void setSpanCount(int spanCount) {
    	super.setSpanCount(spanCount);
    	this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

	@SuppressWarnings("deprecation")
	protected final class SpanCountLayoutListener 
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // One-shot: the listener removes itself before recomputing.
            // removeGlobalOnLayoutListener is the older name used below API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

    /**
     * Returns the minimum when no view is attached, when the width is still 0, or in portrait.
     * Example: minimum 2 with portrait width 720 gives a target column width of 360. For a
     * landscape width of 1280, the differences are 280, 66 and 40 for 2, 3 and 4 columns, then 104
     * for 5, which stops the search, so the result is 4.
     */
    protected final int computeSpanCount(int columnCountMin) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return columnCountMin;

        // not laid out yet: compute again once the width is known
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SpanCountLayoutListener(recyclerView));
            return columnCountMin;
        }

        final Context context = recyclerView.getContext();
        if (DisplayUtils.isLandscape(context)) {
            int listWidth = recyclerView.getWidth();
            // This is the target column width. columnCountMin must be non-zero to avoid division
            // by zero.
            final int targetColumnWidth = DisplayUtils.getPortraitWidth(context) / columnCountMin;
            int resultSpanCount = columnCountMin;
            int smallestDiff = Integer.MAX_VALUE;
            int previousDiff = Integer.MAX_VALUE;
            for (int spanCountOffset = 0; spanCountOffset < 9; spanCountOffset++) {
                int spanCount = columnCountMin + spanCountOffset;
                int resultDiff = Math.abs((listWidth / spanCount) - targetColumnWidth); 
                if (resultDiff < smallestDiff) {
                    smallestDiff = resultDiff;
                    resultSpanCount = spanCount;
                } else if (resultDiff > previousDiff)
                    break;
                previousDiff = resultDiff;
            }
            return resultSpanCount;
        }

        return columnCountMin;
	}
}
