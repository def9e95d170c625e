/*
 * A RecyclerView that, when it is detached from its window, swaps its adapter for null so the
 * adapter and its item views are let go; the three constructors only pass their arguments to
 * RecyclerView.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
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
        super.onDetachedFromWindow();
        swapAdapter(null, true); // drop the adapter and recycle its views
    }
}
