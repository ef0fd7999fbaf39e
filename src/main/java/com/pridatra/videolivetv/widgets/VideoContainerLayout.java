package com.pridatra.videolivetv.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.models.info.EnterRoomState;
import com.pridatra.videolivetv.models.info.LiveRoomStartupInfo;
import com.pridatra.videolivetv.models.info.PropInfo;
import com.pridatra.videolivetv.models.info.VideoInfo;
import com.pridatra.videolivetv.widgets.danmaku.DanmakuController;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播间播放区域：视频、弹幕、播放状态提示与面板
 */
public class VideoContainerLayout extends FrameLayout {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_NOT_STARTED = 5;

    private SurfaceView surfaceView;
    private TextView statusView;
    private View panel;
    private TextView roomNameView;
    private TextView anchorNameView;
    private final DanmakuController danmakuController = new DanmakuController();
    private IjkMediaPlayer mediaPlayer;
    private EnterRoomState roomState;
    private boolean useMediaCodec;
    private boolean stoppedByActivity;
    private String videoSource = VideoInfo.STREAM_HD; // 清晰度
    private int videoLine = 0; // 线路号，0 为主线路
    private int videoStatus = STATUS_LOADING;
    private long lastKeyTime;

    public VideoContainerLayout(Context context) {
        this(context, null);
    }

    public VideoContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_container, this);
        surfaceView = (SurfaceView) findViewById(R.id.sv_video);
        statusView = (TextView) findViewById(R.id.tv_video_status);
        panel = findViewById(R.id.layout_room_panel);
        roomNameView = (TextView) findViewById(R.id.tv_room_name);
        anchorNameView = (TextView) findViewById(R.id.tv_anchor_name);
    }

    public void init(Activity activity, LiveRoomStartupInfo startupInfo, EnterRoomState roomState, boolean useMediaCodec) {
        this.roomState = roomState;
        this.useMediaCodec = useMediaCodec;
        danmakuController.init(activity, (LinearLayout) findViewById(R.id.layout_danmaku), R.id.danmaku_view, null);
        danmakuController.show();
        setVideoStatus(STATUS_LOADING);
    }

    public void updateRoomState(EnterRoomState roomState) {
        this.roomState = roomState;
        roomNameView.setText(roomState.mInfoExtend.roomInfo.name);
        anchorNameView.setText(roomState.mInfoExtend.videoInfo.name);
    }

    /**
     * 按各清晰度是否可用调整后的清晰度名（SD HD OD）
     */
    public String getAdjustLocalVideoSource() {
        VideoInfo videoInfo = roomState.mInfoExtend.videoInfo;
        return videoInfo.streamTypeToStream(videoInfo.getAdjustLocalVideoSource(VideoInfo.Rtmp2VideoType(videoSource)));
    }

    public int getAdjustLocalVideoLine() {
        return videoLine;
    }

    public void playStream(String url) {
        releasePlayer();
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec ? 1 : 0);
        player.setDisplay(surfaceView.getHolder());
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
                setVideoStatus(STATUS_PLAYING);
            }
        });
        setVideoStatus(STATUS_LOADING);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            setVideoStatus(STATUS_ERROR);
        }
    }

    public void restartPlay() {
        if (mediaPlayer != null) {
            playStream(mediaPlayer.getDataSource());
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        setVideoStatus(STATUS_STOPPED);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setVideoStatus(int status) {
        videoStatus = status;
        int text;
        switch (status) {
            case STATUS_LOADING:
                text = R.string.video_loading;
                break;
            case STATUS_STOPPED:
                text = R.string.video_stopped;
                break;
            case STATUS_ERROR:
                text = R.string.video_error;
                break;
            case STATUS_NOT_STARTED:
                text = R.string.video_not_started;
                break;
            default:
                statusView.setVisibility(GONE);
                return;
        }
        statusView.setText(text);
        statusView.setVisibility(VISIBLE);
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public boolean isUseMediaCodec() {
        return useMediaCodec;
    }

    public boolean isDanmakuOpen() {
        return danmakuController.isShown();
    }

    public void addDanmaku(String text, String danmakuType) {
        danmakuController.addDanmaku(text, danmakuType);
    }

    public void togglePanel() {
        panel.setVisibility(isPanelShowing() ? GONE : VISIBLE);
    }

    public boolean isPanelShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    public void setLastKeyTime(long time) {
        lastKeyTime = time;
    }

    public boolean handleBackPressed() {
        if (isPanelShowing()) {
            togglePanel();
            return true;
        }
        return false;
    }

    public void onExit() {
        releasePlayer();
    }

    public void onActivityStart() {
        danmakuController.resume();
        if (stoppedByActivity) {
            stoppedByActivity = false;
            restartPlay();
        }
    }

    public void onActivityStop() {
        danmakuController.pause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stoppedByActivity = true;
            mediaPlayer.stop();
        }
    }

    public void onActivityDestroy() {
        releasePlayer();
        danmakuController.release();
    }

    public void updateLoginState() {
    }

    public void reloadUserData() {
    }

    public void reloadGiftData() {
    }

    public void setPropData(PropInfo.PropData propData) {
    }

    public void setBambooNum(String num) {
    }

    public void setMaobiNum(String num) {
    }
}
