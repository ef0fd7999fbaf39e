package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.SearchActivity;

/**
 * Layout for search keywords records
 *
 */
public class SearchRecordsLayout extends LinearLayout implements View.OnClickListener {
    private int keywordColor;
    private FlowLayout flowLayout;
    private SearchActivity activity;

    public SearchRecordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchRecordsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setup(SearchActivity activity) {
        this.activity = activity;
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_search_records_internal, this);
        findViewById(R.id.btn_clear_records).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRecords();
            }
        });
        flowLayout = (FlowLayout)findViewById(R.id.layout_flow);
        keywordColor = getContext().getResources().getColor(R.color.keywords);
    }

    public void clearRecords() {
        flowLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        //Perform search
        if (v.getTag() != null) {
            activity.performSearch((String)v.getTag());
        }
    }
}
