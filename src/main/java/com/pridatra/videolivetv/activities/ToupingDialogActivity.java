/*
 * Asks whether to open the room whose id comes in the ROOM_ID extra. Open starts LiveRoomActivity
 * with that id and closes; Cancel only closes. DialogGuard stays marked as showing from onCreate
 * until onDestroy.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.DialogGuard;

/**
 * 手机投屏：询问是否打开手机发来的房间（extra ROOM_ID）
 */
public class ToupingDialogActivity extends BaseNoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touping_dialog);
        DialogGuard.setShowing(true);
        final String roomId = getIntent().getStringExtra("ROOM_ID");
        ((TextView) findViewById(R.id.tv_touping_message)).setText(getString(R.string.touping_message, roomId));
        Button openButton = (Button) findViewById(R.id.btn_touping_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToupingDialogActivity.this, LiveRoomActivity.class);
                // Passed under the same extra key that MainActivity uses to open a room.
                intent.putExtra("PANDATV_ROOM_ID", roomId);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.btn_touping_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Focus starts on Open, so the confirm key accepts unless the user moves first.
        openButton.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Cleared here rather than in the click handlers, so every way of closing, Back included,
        // resets the flag.
        DialogGuard.setShowing(false);
        super.onDestroy();
    }
}
