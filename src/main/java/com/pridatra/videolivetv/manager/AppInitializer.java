/*
 * Keeps one instance per host component that asks for server status on start, reports room entries
 * to statistics, and counts open live rooms so that opening a second room finishes the top
 * activity.
 */
package com.pridatra.videolivetv.manager;

import android.content.Context;

import com.pridatra.videolivetv.LiveTVApplication;

import java.util.HashMap;

import tv.panda.app.AppComponent;
import tv.panda.statistic.rbistatistics.Statistics;

/**
 * 应用启动后的初始化与直播间管理：启动时查询服务器状态；同时只保留一个直播间
 */
public class AppInitializer implements com.pridatra.videolivetv.init.AppInitializer {
    private static AppInitializer instance;

    private final AppComponent host;
    private int liveRooms;

    private AppInitializer(AppComponent host) {
        this.host = host;
    }

    public static void init(AppComponent host, Context context) {
        getInstance(host, context).initialize(context);
    }

    public static synchronized AppInitializer getInstance(AppComponent host, Context context) {
        // A different host replaces the instance, which also starts the room count again from
        // zero.
        if (instance == null || instance.host != host) {
            instance = new AppInitializer(host);
        }
        return instance;
    }

    @Override
    public void initialize(Context context) {
        // Nothing is requested when the application has no status checker.
        if (LiveTVApplication.getServerStatusChecker() != null) {
            LiveTVApplication.getServerStatusChecker().requestServerStatus();
        }
    }

    public void onLiveRoomCreated() {
        // Each created room must be paired with release(). The first room makes the count 1 and
        // nothing closes; a second makes it 2 and the top activity is finished.
        liveRooms++;
        if (liveRooms > 1) {
            LiveTVApplication.getInstance().finishTopActivity();
        }
    }

    /**
     * 进入直播间，房间号随页面统计上报
     */
    public void enterRoom(String roomId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", roomId);
        Statistics.selectChannel(5).send(params);
    }

    public void release() {
        liveRooms--;
    }
}
