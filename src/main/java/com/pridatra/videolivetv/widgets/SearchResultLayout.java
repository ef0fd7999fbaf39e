/*
 * A LinearLayout whose only behaviour is inflating the search result layout into itself. All three
 * constructors call initView, so the content is present however the view is created.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.R;

/**
 * Layout for showing search result
 *
 */
public class SearchResultLayout extends LinearLayout {
    public SearchResultLayout(Context context) {
        super(context);
        initView();
    }

    public SearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_search_result, this);
    }


}
