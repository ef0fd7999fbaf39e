/*
 * Makes header and footer rows span a whole GridLayoutManager row while every other position takes
 * one cell, asking the adapter which positions are which.
 */
package com.pridatra.videolivetv.adapter.base;

import android.support.v7.widget.GridLayoutManager;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    private final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(HeaderFooterAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    /**
     * With a span count of 4, a header at position 0 gets 4 and each item gets 1.
     */
    @Override
    public int getSpanSize(int position) {
        boolean fixed = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        //header or footer will be occupied all grid cell
        return fixed ? layoutManager.getSpanCount() : 1;
    }
}
