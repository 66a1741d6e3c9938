/*
 * A RecyclerView that gives up its adapter when it is taken off the window, by swapping in a null
 * adapter after the normal detach work has run.
 */
package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The true flag passed to swapAdapter removes and recycles the item views now shown
        // instead of keeping them for a later adapter.
        super.onDetachedFromWindow();
        // drop the adapter once the view leaves the window
        swapAdapter(null, true);
    }
}
