/*
 * Entry point for launches by other apps. It submits a statistics event, reads command extras,
 * sets flags on the application instance, forwards to MainActivity or WelcomeActivity, and then
 * finishes itself inside onCreate.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridatra.videolivetv.LiveTVApplication;

import java.util.HashMap;

import tv.panda.statistic.rbistatistics.Statistics;

public class EntryActivity extends BaseActivity {
    /**
     * These are the extra keys a caller sets. PANDATV_ROOM_ID is also reused as the key when
     * forwarding the room id to MainActivity.
     */
    public static final String PANDATV_CMD = "PANDATV_CMD";
    public static final String PANDATV_SRC = "PANDATV_SRC";
    public static final String PANDATV_ROOM_ID = "PANDATV_ROOM_ID";
    public static final String PANDATV_EXIT_NO_CONFIRM = "PANDATV_EXIT_NO_CONFIRM";
    public static final String PANDATV_ROOM_ONLY = "PANDATV_ROOM_ONLY";

    private static final int STATISTICS_CHANNEL = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String,String> dimens = new HashMap();
        // An empty dimension map is submitted to statistics channel 5 on every launch, before the
        // intent is examined.
        Statistics.selectChannel(STATISTICS_CHANNEL).submit(dimens);

        handleIntent();

        finish();
    }

    /**
     * Returns false when there is no intent or when the command or source extra is empty, and true
     * otherwise, even when the command is unknown or an exception was caught.
     */
    private boolean handleIntent(){
        boolean ret = false;
        final Intent intent = getIntent();
        if (intent == null) {
            return ret;
        }

        try {
            String cmd = intent.getStringExtra(PANDATV_CMD);
            String src = intent.getStringExtra(PANDATV_SRC);

            if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(src)) {
                return ret;
            }

            boolean exitNoConfirm = intent.getBooleanExtra(PANDATV_EXIT_NO_CONFIRM, false);
            boolean roomOnly = intent.getBooleanExtra(PANDATV_ROOM_ONLY, false);
            // Either the source value "fuzi" or the explicit extra turns off exit confirmation.
            // This method only ever sets the flags to true.
            if ("fuzi".equals(src) || exitNoConfirm) {
                LiveTVApplication.getInstance().exitNoConfirm = true;
            }

            if (roomOnly) {
                LiveTVApplication.getInstance().isInitialized = true;
            }

            String roomId = intent.getStringExtra(PANDATV_ROOM_ID);

            // A command other than openLiveRoom or openApp starts nothing, but the flags above
            // stay set.
            if ("openLiveRoom".equals(cmd)) {
                Intent intentLiveRoom = new Intent(this, MainActivity.class);

                intentLiveRoom.putExtra(PANDATV_ROOM_ID, roomId);
                startActivity(intentLiveRoom);
            } else if ("openApp".equals(cmd)) {
                Intent intentWelcome = new Intent(this, WelcomeActivity.class);
                startActivity(intentWelcome);
            }

        }
        catch(Exception e) {
        }

        return true;
    }
}
