/*
 * Shows saved search records from SearchHistoryManager as clickable keyword views in a FlowLayout
 * and starts a search for the tapped room id. setup must be given the activity before any keyword
 * is tapped, because clicks go to its performSearch. Each setup call rebuilds the views from
 * scratch, and the clear button empties both the views and the stored history.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.SearchRoomActivity;
import com.pridatra.videolivetv.models.SearchRecordItem;
import com.pridatra.videolivetv.utils.SearchHistoryManager;

/**
 * Layout for search keywords records
 *
 */
public class SearchRecordsLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Read once in initViews and applied to every keyword view built by setup.
     */
    private int keywordColor;
    private FlowLayout flowLayout;
    private SearchRoomActivity activity;

    public SearchRecordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchRecordsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setup(SearchRoomActivity activity) {
        this.activity = activity;
        flowLayout.removeAllViews();
        for (SearchRecordItem item : SearchHistoryManager.getInstance().getRecords()) {
            TextView keywordView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.row_search_record, flowLayout, false);
            // The label is the room id alone when nickname is empty, otherwise the id, a space and
            // the nickname. The tag keeps only the room id for the search.
            keywordView.setText(TextUtils.isEmpty(item.nickname) ? item.roomid : item.roomid + " " + item.nickname);
            keywordView.setTextColor(keywordColor);
            keywordView.setTag(item.roomid);
            keywordView.setOnClickListener(this);
            flowLayout.addView(keywordView);
        }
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
        SearchHistoryManager.getInstance().clear();
    }

    @Override
    public void onClick(View v) {
        //Perform search
        if (v.getTag() != null) {
            // The tag holds the room id set in setup. Views without a tag are ignored.
            activity.performSearch((String)v.getTag());
        }
    }
}
