/*
 * A RecyclerView that sets mInLayout to true for the length of each super.onLayout call and back
 * to false afterwards. Otherwise it behaves as a plain RecyclerView.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TvRecyclerView extends RecyclerView {

    // Set while a layout pass is running
    private boolean mInLayout;

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        hasFocus();
        mInLayout = true;
        super.onLayout(changed, l, t, r, b);
        mInLayout = false;
    }
}
