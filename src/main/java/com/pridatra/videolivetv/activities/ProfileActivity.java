/*
 * Shows the account nickname, asks the account manager for the user's props, and fills the bamboo
 * and maobi lines from events that come back over EventBus. The logout button takes focus and
 * calls logout, and a RefreshEvent then closes the page. The subscription lasts from onCreate to
 * onDestroy.
 */
package com.pridatra.videolivetv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.RefreshEvent;
import com.pridatra.videolivetv.event.StringEvent;
import com.pridatra.videolivetv.event.TitleEvent;

import de.greenrobot.event.EventBus;

/**
 * 个人信息：昵称、竹子与猫币余额，退出登录
 */
public class ProfileActivity extends BaseNoFragmentActivity implements View.OnClickListener {

    private TextView bambooView, maobiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.tv_profile_name)).setText(LiveTVApplication.getAccountManager().getUserInfo().nickName);
        bambooView = (TextView) findViewById(R.id.tv_profile_bamboos);
        maobiView = (TextView) findViewById(R.id.tv_profile_maobi);
        View logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        logoutButton.requestFocus();
        // Registering before requestUserProps means an answer posted right away is not missed.
        EventBus.getDefault().register(this);
        LiveTVApplication.getAccountManager().requestUserProps();
    }

    @Override
    public void onClick(View v) {
        LiveTVApplication.getAccountManager().logout();
    }

    /**
     * The bamboo count arrives in the value field of a StringEvent and is placed through a format
     * string.
     */
    public void onEventMainThread(StringEvent event) {
        bambooView.setText(getString(R.string.profile_bamboos, event.value));
    }

    public void onEventMainThread(TitleEvent event) {
        // The maobi count arrives in the title field of a TitleEvent, not in a value field.
        maobiView.setText(getString(R.string.profile_maobi, event.title));
    }

    public void onEventMainThread(RefreshEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
