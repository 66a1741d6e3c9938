package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * <p>A variation of {@link GridLayoutManager} that sets the number of <code>columns (span
 * count)</code> according to the width of the recycler view and the value provided in
 * {@link #spanCount}, which acts as a guideline defining the optimal number of columns.</p>
 * <p>If the width of the recycler view is not known yet, the span count is computed again
 * after the next layout pass.</p>
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * a weak reference to the recycler view containing this layout manager so we
     * are not leaking it
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    // *** set through setSpanCount(), also by the constructor of GridLayoutManager ***
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Computes the number of columns (span count) for the given recycler view based on it's size.
     *
     * @param spanCount Taken into account while computing the number of columns by acting as a
     *                  guideline defining the optimal number of columns.
     */
    protected final int computeSpanCount(final int spanCount) {
        // The reference is empty while detached from a window. In that case the guideline count is
        // kept.
        final RecyclerView rv = recyclerViewRef.get();
        if (rv == null ) {
            return spanCount; // out of scope
        }
        if (rv.getWidth() == 0 ) {
            // AKA wait until we have a width (layout happens on UI thread)
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(rv));
            return spanCount;
        }
        Context context = rv.getContext();
        if (ScreenUtils.useAdaptiveGrid(context)) {
            // try to find the optimal column count by comparing widget width and grid width
            int rvWidth = rv.getWidth();
            int gridWidth = ScreenUtils.getGridWidth(context);
            // spanCount must be at least 1 here. For example, a grid width of 1200 and a guideline
            // of 4 give an optimal column width of 300.
            int optimalColumnWidth = gridWidth / spanCount;
            // find the optimal column count and compare against our given "guideline" of columns
            int bestSpanCount = spanCount;
            int bestWidthFit = Integer.MAX_VALUE;
            int previousWidthDiff = Integer.MAX_VALUE;
            int actColumnWidth;
            int actColCount;
            int actWidthDiff;
            // Tries from the guideline up to guideline+8 columns and never fewer, stopping once
            // the difference grows. For example, a width of 1800 gives 4→450, 5→360, 6→300, 7→257;
            // the difference rises again at 7, so 6 is returned.
            for (int i = 0; i < 9; i++) {
                actColCount = spanCount + i;
                actColumnWidth = rvWidth / actColCount;
                actWidthDiff = Math.abs(actColumnWidth - optimalColumnWidth);
                if (actWidthDiff < bestWidthFit) {
                    bestSpanCount = actColCount;
                    bestWidthFit = actWidthDiff;
                } else if (actWidthDiff > previousWidthDiff) {
                    break;
                }
                previousWidthDiff = actWidthDiff;
            }
            return bestSpanCount;
        } else {
            return spanCount;
        }
    }

    @Override public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Computed from the guideline stored by setSpanCount; the computed count leaves it as it is.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /*
     * recomputes the span count once after the recycler view has been laid out
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView rv;
        public SpanCountUpdater(RecyclerView v) {
            rv = v;
        }
        @SuppressWarnings("deprecation")
        @Override public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else  {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(spanCount));
        }
    }
}
