package com.pridatra.videolivetv.activities;

public class SearchRoomActivity extends BaseActivity {
    public String keyword = "";
}
