/*
 * Hosts the main fragment, starts the update check, and opens a live room at once when launched
 * with a room-id extra, keeping the fragment's guide off in that case. It listens on EventBus from
 * onCreate until onDestroy, so a CloseEvent can finish it. Back calls the fragment's
 * focusRefreshButton and leaves only when that returns true, either directly or after
 * ExitConfirmActivity answers RESULT_OK.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.CloseEvent;
import com.pridatra.videolivetv.fragments.MainFragment;
import com.pridatra.videolivetv.update.UpdateManager2;
import com.pridatra.videolivetv.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_EXIT = 1;

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment is declared in the layout, so this lookup must follow setContentView.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        EventBus.getDefault().register(this);
        UpdateManager2.requestUpdate(LiveTVApplication.getInstance(), this, getWindow().getDecorView(),
                DeviceInfo.getVersionName(this), R.mipmap.ic_launcher, true);
        String roomId = getIntent().getStringExtra("PANDATV_ROOM_ID");
        if (!TextUtils.isEmpty(roomId)) {
            Intent intent = new Intent(this, LiveRoomActivity.class);
            intent.putExtra("PANDATV_ROOM_ID", roomId);
            startActivity(intent);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Works on the passed fragment rather than the mainFragment field, since this can run
        // while the layout is inflated, before the field is set.
        if (fragment instanceof MainFragment && !TextUtils.isEmpty(getIntent().getStringExtra("PANDATV_ROOM_ID"))) {
            ((MainFragment) fragment).setGuideEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (mainFragment.focusRefreshButton()) {
            if (LiveTVApplication.getInstance().exitNoConfirm) {
                finish();
            } else {
                startActivityForResult(new Intent(this, ExitConfirmActivity.class), REQUEST_EXIT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the exit confirmation closes the page; cancelling it leaves the page
        // open.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and gamepad Start both refresh the fragment and are consumed; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            mainFragment.refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread for each posted CloseEvent.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
