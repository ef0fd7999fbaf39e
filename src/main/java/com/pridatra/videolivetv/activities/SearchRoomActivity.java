/*
 * Holds the current search keyword, updated from every ItemEvent on the bus. Picking a record
 * posts an ItemEvent with that room number, which this page also receives, so keyword follows the
 * latest search. The records layout is set up each time the page resumes.
 */
package com.pridatra.videolivetv.activities;

import android.os.Bundle;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.ItemEvent;
import com.pridatra.videolivetv.widgets.SearchRecordsLayout;

import de.greenrobot.event.EventBus;

/**
 * 按房间号搜索：左侧数字键盘和搜索记录，右侧搜索结果
 */
public class SearchRoomActivity extends BaseActivity {
    public String keyword = "";
    private SearchRecordsLayout recordsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room);
        recordsLayout = (SearchRecordsLayout) findViewById(R.id.layout_search_records);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not once in onCreate, so the layout is set up again each time
        // the page returns to the front.
        recordsLayout.setup(this);
    }

    /**
     * 搜索记录被选中时，按该房间号重新搜索
     */
    public void performSearch(String keyword) {
        // Because this page is subscribed, this post also updates its own keyword through
        // onEventMainThread.
        EventBus.getDefault().post(new ItemEvent(keyword, 1));
    }

    public void onEventMainThread(ItemEvent event) {
        keyword = event.itemName;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
