/*
 * Live-room playback area made of an IjkMediaPlayer drawing into a SurfaceView, a danmaku layer, a
 * status text, and a panel for follow, balances and gifts. It is driven through init, playStream,
 * the lifecycle methods and onResponse. Panel requests go through ApiClient with a string tag.
 * Each tag has a matching branch in onResponse that updates the follow button, the balances or the
 * gift list. videoStatus records the last status set, and onActivityStop and onActivityStart use
 * it with stoppedByActivity to resume only a stream that was playing or loading.
 */
package com.pridatra.videolivetv.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.login.QRCodeLoginDialog;
import com.pridatra.videolivetv.models.info.EnterRoomState;
import com.pridatra.videolivetv.models.info.LiveRoomStartupInfo;
import com.pridatra.videolivetv.models.info.PropInfo;
import com.pridatra.videolivetv.models.info.ResultMsgInfo;
import com.pridatra.videolivetv.models.info.SendPropInfo;
import com.pridatra.videolivetv.models.info.VideoInfo;
import com.pridatra.videolivetv.net.ApiClient;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.widgets.danmaku.DanmakuController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.panda.app.AppComponent;
import tv.panda.network.http.DanmakuListener;
import tv.panda.network.http.HttpClient;

/**
 * 直播间播放区域：视频、弹幕、播放状态提示与面板
 */
public class VideoContainerLayout extends FrameLayout {
    /**
     * Codes passed to setVideoStatus. PLAYING hides the status text, and each of the other listed
     * codes shows its own string.
     */
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_NOT_STARTED = 5;
    private static final String BAMBOO_NUM = "100"; // 每次赠送的竹子数

    private SurfaceView surfaceView;
    private TextView statusView;
    private View panel;
    private TextView roomNameView;
    private TextView anchorNameView;
    private Button followButton;
    private TextView loginHintView;
    private TextView bambooView;
    private TextView maobiView;
    private final MultiTypeAdapter<Object, PropInfo.PropData, Object> giftAdapter;
    private ApiClient roomApi;
    /**
     * Last known follow state; the follow button uses it to choose between follow and unfollow.
     */
    private boolean followed;
    private final DanmakuController danmakuController = new DanmakuController();
    private IjkMediaPlayer mediaPlayer;
    private EnterRoomState roomState;
    private boolean useMediaCodec;
    /**
     * Set when onActivityStop interrupts a playing or loading stream, so onActivityStart knows to
     * restart it.
     */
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
        followButton = (Button) findViewById(R.id.btn_panel_follow);
        loginHintView = (TextView) findViewById(R.id.tv_panel_login_hint);
        bambooView = (TextView) findViewById(R.id.tv_panel_bamboos);
        maobiView = (TextView) findViewById(R.id.tv_panel_maobi);
        RecyclerView giftList = (RecyclerView) findViewById(R.id.rv_panel_gifts);
        // Gifts are shown three per row.
        giftList.setLayoutManager(new GridLayoutManager(context, 3));
        giftAdapter = new MultiTypeAdapter<>(context, 5);
        giftList.setAdapter(giftAdapter);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the QR login dialog. Otherwise the cached followed flag
                // picks the request, and the label changes only when the tagged response reaches
                // onResponse.
                if (!LiveTVApplication.getAccountManager().isLoggedIn()) {
                    new QRCodeLoginDialog(getContext()).show();
                } else if (followed) {
                    roomApi.unfollow(roomState.mRoomId, "Unfollow");
                } else {
                    roomApi.follow(roomState.mRoomId, "Follow");
                }
            }
        });
    }

    public void init(Activity activity, LiveRoomStartupInfo startupInfo, EnterRoomState roomState, boolean useMediaCodec) {
        // roomState and roomApi are set before the reload calls below, which read the room id and
        // send through roomApi.
        this.roomState = roomState;
        this.useMediaCodec = useMediaCodec;
        danmakuController.init(activity, (LinearLayout) findViewById(R.id.layout_danmaku), R.id.danmaku_view, null);
        danmakuController.show();
        setVideoStatus(STATUS_LOADING);
        // The application context must implement AppComponent and the activity must implement
        // DanmakuListener, or these casts throw.
        roomApi = new ApiClient((AppComponent) activity.getApplicationContext(), (DanmakuListener) activity);
        updateLoginState();
        reloadUserData();
        reloadGiftData();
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
        // Converts the saved stream name to a type, lets VideoInfo adjust it, and converts the
        // result back to a name.
        return videoInfo.streamTypeToStream(videoInfo.getAdjustLocalVideoSource(VideoInfo.Rtmp2VideoType(videoSource)));
    }

    public int getAdjustLocalVideoLine() {
        return videoLine;
    }

    public void playStream(String url) {
        // Only one player exists at a time: the previous one is stopped and released first.
        releasePlayer();
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec ? 1 : 0);
        player.setDisplay(surfaceView.getHolder());
        // The listener starts the player it was created with, through the captured local, and only
        // then switches the status to playing.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
                setVideoStatus(STATUS_PLAYING);
            }
        });
        // Shows loading until onPrepared. A bad data source throws IOException here and shows the
        // error text instead.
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
            // Builds a fresh player on the same URL; nothing happens when no stream was ever
            // started.
            playStream(mediaPlayer.getDataSource());
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            // Stops without releasing, so restartPlay can still read the data source.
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
            // PLAYING and unknown codes hide the status text, and videoStatus still records them.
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
        // Visibility flips first so that the check below sees the new state; focus goes to the
        // follow button when the panel opens.
        panel.setVisibility(isPanelShowing() ? GONE : VISIBLE);
        if (isPanelShowing()) {
            followButton.requestFocus();
        }
    }

    public boolean isPanelShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    public void setLastKeyTime(long time) {
        lastKeyTime = time;
    }

    public boolean handleBackPressed() {
        // Back closes an open panel and reports it as handled; otherwise the caller handles back.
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
        // Only a stream that is playing or still preparing is marked for restart. A stream stopped
        // by stopPlay or in error stays stopped after onActivityStart. The status text is left as
        // it was.
        if (mediaPlayer != null && (mediaPlayer.isPlaying() || videoStatus == STATUS_LOADING)) {
            stoppedByActivity = true;
            mediaPlayer.stop();
        }
    }

    public void onActivityDestroy() {
        releasePlayer();
        danmakuController.release();
    }

    public void updateLoginState() {
        boolean loggedIn = LiveTVApplication.getAccountManager().isLoggedIn();
        loginHintView.setVisibility(loggedIn ? GONE : VISIBLE);
        bambooView.setVisibility(loggedIn ? VISIBLE : GONE);
        maobiView.setVisibility(loggedIn ? VISIBLE : GONE);
        // When logged out, the button goes back to the follow label and the flag to false.
        if (!loggedIn) {
            setFollowed(false);
        }
    }

    /**
     * 重新取余额（StringEvent/TitleEvent 送回）与关注状态
     */
    public void reloadUserData() {
        AccountManager accountManager = LiveTVApplication.getAccountManager();
        // Nothing is requested while logged out. Balances come back as events, and the follow
        // state arrives through onResponse under HasFollowed.
        if (accountManager.isLoggedIn()) {
            accountManager.requestUserProps();
            roomApi.hasFollowed(roomState.mRoomId, "HasFollowed");
        }
    }

    public void reloadGiftData() {
        // The gift list is loaded whether or not the user is logged in.
        roomApi.listProps("ListProps", roomState.mRoomId, ApiUrls.randomId(), "");
    }

    /**
     * 选中的礼物或竹子：未登录时先登录
     */
    public void setPropData(PropInfo.PropData propData) {
        AccountManager accountManager = LiveTVApplication.getAccountManager();
        String hostRid = roomState.mInfoExtend.hostInfo.rid;
        if (!accountManager.isLoggedIn()) {
            // When logged out, only the login dialog opens and nothing is sent.
            new QRCodeLoginDialog(getContext()).show();
        } else if (PropInfo.TYPE_BAMBOO.equals(propData.type)) {
            // A bamboo item sends its price field as the amount; the local bamboo entry carries
            // BAMBOO_NUM.
            roomApi.sendBamboos(propData.price, hostRid, roomState.mRoomId, "SendBamboos");
        } else {
            // A gift request carries the sender's rid, the host rid from the enter-room result and
            // the URL-encoded video name.
            roomApi.sendProp("SendProp", String.valueOf(accountManager.getUserInfo().rid), hostRid,
                    HttpClient.encode(roomState.mInfoExtend.videoInfo.name), roomState.mRoomId, propData.id, ApiUrls.randomId(), "");
        }
    }

    public void setBambooNum(String num) {
        bambooView.setText(getContext().getString(R.string.profile_bamboos, num));
    }

    public void setMaobiNum(String num) {
        maobiView.setText(getContext().getString(R.string.profile_maobi, num));
    }

    private void setFollowed(boolean followed) {
        this.followed = followed;
        followButton.setText(followed ? R.string.panel_followed : R.string.panel_follow);
    }

    /**
     * 面板请求的结果（LiveRoomActivity 转来）；返回 false 表示未处理
     */
    public boolean onResponse(boolean isOK, String content, String tag) {
        // A failed request returns false so the caller can handle it.
        if (!isOK) {
            return false;
        }
        ResultMsgInfo result = new ResultMsgInfo();
        if ("ListProps".equals(tag)) {
            PropInfo propInfo = new PropInfo();
            if (ApiClient.parseProp(content, result, propInfo)) {
                // A local bamboo entry is put first. For example, a server list of two gifts shows
                // three cells, with bamboo at position 0. Nothing changes if parsing fails.
                PropInfo.PropData bamboo = new PropInfo.PropData();
                bamboo.type = PropInfo.TYPE_BAMBOO;
                bamboo.name = getContext().getString(R.string.panel_bamboo);
                bamboo.price = BAMBOO_NUM;
                List<PropInfo.PropData> items = new ArrayList<>();
                items.add(bamboo);
                items.addAll(propInfo.items);
                giftAdapter.setItems(items);
                giftAdapter.notifyDataSetChanged();
            }
        } else if ("SendProp".equals(tag)) {
            SendPropInfo sendPropInfo = new SendPropInfo();
            if (ApiClient.parseSendProp(content, result, sendPropInfo)) {
                // The maobi balance in the response replaces the shown one.
                setMaobiNum(sendPropInfo.maobi);
            } else {
                showError(result);
            }
        } else if ("SendBamboos".equals(tag)) {
            String bamboos = ApiClient.parseString(content, result);
            if (bamboos != null) {
                setBambooNum(bamboos);
            } else {
                showError(result);
            }
        } else if ("HasFollowed".equals(tag)) {
            // Any answer other than "true", ignoring case, gives false; that includes null.
            setFollowed(Boolean.parseBoolean(ApiClient.parseString(content, result)));
        } else if ("Follow".equals(tag) || "Unfollow".equals(tag)) {
            if (ApiClient.parseBoolean(content, result)) {
                // On success the flag becomes true for Follow and false for Unfollow.
                setFollowed("Follow".equals(tag));
            } else {
                showError(result);
            }
        } else {
            // Unknown tags return false so another handler can take them.
            return false;
        }
        return true;
    }

    private void showError(ResultMsgInfo result) {
        ToastUtils toast = ToastUtils.getInstance(getContext());
        // Falls back to the network-error text when the server sent no message.
        if (TextUtils.isEmpty(result.errmsg)) {
            toast.show(R.string.fail_for_network_error);
        } else {
            toast.show(result.errmsg);
        }
    }
}
