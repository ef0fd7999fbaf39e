package com.pridatra.videolivetv.activities;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.CloseEvent;
import com.pridatra.videolivetv.event.PropEvent;
import com.pridatra.videolivetv.event.ResultEvent;
import com.pridatra.videolivetv.event.StringEvent;
import com.pridatra.videolivetv.event.TitleEvent;
import com.pridatra.videolivetv.manager.AppInitializer;
import com.pridatra.videolivetv.danmu.DanmakuManager;
import com.pridatra.videolivetv.danmu.ResponseListener;
import com.pridatra.videolivetv.utils.ChatTextParser;
import com.pridatra.videolivetv.utils.LogUtils;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.models.Message;
import com.pridatra.videolivetv.models.info.EnterRoomInfo;
import com.pridatra.videolivetv.models.info.EnterRoomState;
import com.pridatra.videolivetv.models.info.GiftDataInfo;
import com.pridatra.videolivetv.models.info.LiveRoomStartupInfo;
import com.pridatra.videolivetv.models.info.MessageDataInfo;
import com.pridatra.videolivetv.models.info.ResultMsgInfo;
import com.pridatra.videolivetv.models.info.VideoInfo;
import com.pridatra.videolivetv.net.ApiClient;
import com.pridatra.videolivetv.net.okhttp.EnterRoomRequest;
import com.pridatra.videolivetv.widgets.VideoContainerLayout;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.panda.network.http.DanmakuListener;
import tv.panda.app.AppComponent;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;

/**
 * 直播房间
 */
public class LiveRoomActivity extends BaseNoFragmentActivity implements ResponseListener, DanmakuListener {
    private VideoContainerLayout videoContainer;
    private LiveRoomStartupInfo startupInfo;
    private EnterRoomState roomState;
    private DanmakuManager danmakuManager;
    private boolean isRequesting = false;
    private boolean isRoomEntered = false;
    private boolean profilePending = true;
    private ApiClient roomApi = null;
    private BroadcastReceiver networkReceiver = null;
    private boolean useMediaCodec = true; // 硬解
    String roomId;
    String roomUrl;
    String imageUrl;
    String streamUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (!loadStartupInfo()) {
                finish();
                return;
            }
        } else {
            useMediaCodec = savedInstanceState.getBoolean("useMediaCodec");
            roomId = savedInstanceState.getString("roomId");
            roomUrl = savedInstanceState.getString("roomUrl");
            imageUrl = savedInstanceState.getString("imageUrl");
            streamUrl = savedInstanceState.getString("streamUrl");
            startupInfo = new LiveRoomStartupInfo(roomId, roomUrl, imageUrl, streamUrl);
            roomState = new EnterRoomState(startupInfo.idRoom);
        }
        if (roomApi == null) {
            roomApi = new ApiClient((AppComponent) getApplicationContext(), this);
        }
        LiveTVApplication.getInstance().addActivity(this);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        setContentView(R.layout.activity_live_room);
        EventBus.getDefault().register(this);
        initPlayer();
        refreshLiveRoom(true);
        registerNetworkReceiver();
        profilePending = false;
        LiveTVApplication.getLiveRoomManager().onLiveRoomCreated();
    }

    private boolean loadStartupInfo() {
        boolean result = false;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            roomId = startIntent.getStringExtra("PANDATV_ROOM_ID");
            if (TextUtils.isEmpty(roomId)) {
                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.roomid_is_null);
            } else {
                roomUrl = startIntent.getStringExtra("urlRoom");
                imageUrl = startIntent.getStringExtra("urlImage");
                streamUrl = startIntent.getStringExtra("addrStream");
                startupInfo = new LiveRoomStartupInfo(roomId, roomUrl, imageUrl, streamUrl);
                roomState = new EnterRoomState(startupInfo.idRoom);
                roomApi = new ApiClient((AppComponent) getApplicationContext(), this);
                result = true;
            }
        }
        return result;
    }

    private void initPlayer() {
        videoContainer = (VideoContainerLayout) findViewById(R.id.fl_player);
        videoContainer.init(this, startupInfo, roomState, useMediaCodec);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        LogUtils.log("BroadcastReceiver", "network state change" + networkInfo.toString());
                        onNetworkChanged(networkInfo);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    private void onNetworkChanged(NetworkInfo networkInfo) {
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (isRoomEntered) {
                videoContainer.restartPlay();
                if (danmakuManager != null) danmakuManager.restart();
            } else {
                refreshLiveRoom(false);
            }
        } else {
            videoContainer.stopPlay();
            videoContainer.setVideoStatus(VideoContainerLayout.STATUS_ERROR);
        }
    }

    public void refreshLiveRoom(boolean isInitializedRoom) {
        if (!isRequesting) {
            isRequesting = true;
            requestEnterRoom(isInitializedRoom);
        }
    }

    private void requestEnterRoom(final boolean isInitializedRoom) {
        roomApi.requestEnterRoom(new EnterRoomRequest(roomId, "", "", isInitializedRoom))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EnterRoomInfo>() {
                    @Override
                    public void onCompleted() {
                        isRequesting = false;
                    }

                    public void onError(Throwable throwable) {
                        videoContainer.setVideoStatus(VideoContainerLayout.STATUS_ERROR);
                        isRequesting = false;
                    }

                    @Override
                    public void onNext(EnterRoomInfo enterRoomInfo) {
                        if (enterRoomInfo != null) {
                            isRoomEntered = true;
                            onRoomEntered(enterRoomInfo);
                        } else {
                            videoContainer.setVideoStatus(VideoContainerLayout.STATUS_ERROR);
                        }
                        isRequesting = false;
                    }
                });
    }

    public void refreshVideo() {
        refreshLiveRoom(false);
        videoContainer.setVideoStatus(VideoContainerLayout.STATUS_LOADING);
    }

    public int getVideoStatus() {
        return videoContainer.getVideoStatus();
    }

    public boolean onResponse(boolean isOK, String requestTag, String requestName) {
        if ("SendGroupMsg".equals(requestName)) {
            ApiClient.parseBoolean(requestTag, new ResultMsgInfo());
        } else if (!videoContainer.onResponse(isOK, requestTag, requestName)) {
            ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.fail_for_network_error);
        }
        return false;
    }

    private void onRoomEntered(EnterRoomInfo enterRoomInfo) {
        recordRoomEntry(roomState.mRoomId);
        roomState.update(enterRoomInfo);
        videoContainer.updateRoomState(roomState);
        if (enterRoomInfo.videoInfo.IsIniting()) {
            videoContainer.setVideoStatus(VideoContainerLayout.STATUS_NOT_STARTED);
        } else {
            setVideoStreamOrPlay();
        }
        if (danmakuManager == null) {
            danmakuManager = new DanmakuManager(this);
            danmakuManager.connectRoom(enterRoomInfo.transPolicy.isNativeRivenEnable(), roomId);
        } else {
            danmakuManager.restart();
        }
        setTitle(roomState.mInfoExtend.roomInfo.name);
    }

    // 直播间消息
    private void handleDanmakuMessage(MessageDataInfo messageDataInfo) {
        String mes;
        if (messageDataInfo.toRoomId.equalsIgnoreCase(roomState.mRoomId)) {
            if (messageDataInfo.dataType.equalsIgnoreCase("1")) {// 聊天弹幕
                if (videoContainer.isDanmakuOpen()) {
                    if (!TextUtils.isEmpty(messageDataInfo.contentData)) {
                        mes = ChatTextParser.parse(messageDataInfo.contentData);
                        if (!TextUtils.isEmpty(mes)) {
                            videoContainer.addDanmaku(mes, "Chat");
                        }
                    }
                }

            } else if (messageDataInfo.dataType.equalsIgnoreCase("206")) {// 不处理
            } else if (messageDataInfo.dataType.equalsIgnoreCase("207")) {// 不处理
            } else if (messageDataInfo.dataType.equalsIgnoreCase("208")) {// 不处理
            } else if (messageDataInfo.dataType.equalsIgnoreCase("10")) {
                onStopMessage();
            } else if (messageDataInfo.dataType.equalsIgnoreCase("306")) { // 礼物
                int price = 0;
                try {
                    price = Integer.parseInt(messageDataInfo.giftInfo.price);
                } catch (Exception ignored) {
                }
                if (price >= 1000) {
                    if (videoContainer.isDanmakuOpen()) {
                        StringBuilder giftText = new StringBuilder();
                        giftText.append(messageDataInfo.fromUserNick).append(": 赠送给主播")
                                .append("1个").append(messageDataInfo.giftInfo.name).append(" X ").append(messageDataInfo.giftInfo.combo);
                        mes = giftText.toString();
                        videoContainer.addDanmaku(mes, "Gift");
                    }
                }
            }
        }
    }

    public void setVideoStreamOrPlay() {
        String videoSource = videoContainer.getAdjustLocalVideoSource(); // rtmp
        int videoLine = videoContainer.getAdjustLocalVideoLine(); // 线路号
        if (!videoSource.isEmpty()) {
            StringBuffer sba = new StringBuffer();
            if (roomState.mInfoExtend.videoInfo.getStreamAddress(VideoInfo.Rtmp2VideoType(videoSource), videoLine, sba)) {
                String string = sba.toString();
                if (!TextUtils.isEmpty(string)) {
                    videoContainer.playStream(string);
                }
            }
        }
    }

    private void onStopMessage() {
        stopPlay();
    }

    private String pickIdentity(String identity, String spIdentity) {
        String s = identity;
        if (!spIdentity.isEmpty()) {
            if (spIdentity.equals("120") || spIdentity.equals("10000")) {
                s = spIdentity;
            }
        }
        return s;
    }

    /**
     * 登录结果
     */
    public void onEventMainThread(ResultEvent event) {
        if (event.code == 0) {
            if (danmakuManager != null) {
                danmakuManager.restart();
            }
            if (videoContainer != null) {
                videoContainer.updateLoginState();
                videoContainer.reloadUserData();
                videoContainer.reloadGiftData();
            }
        }
    }

    public void onEventMainThread(PropEvent event) {
        if (videoContainer != null) {
            videoContainer.setPropData(event.propData);
        }
    }

    public void onEventMainThread(StringEvent event) {
        videoContainer.setBambooNum(event.value);
    }

    public void onEventMainThread(TitleEvent event) {
        videoContainer.setMaobiNum(event.title);
    }

    public void stopPlay() {
        videoContainer.stopPlay();
    }

    public void setVideoStatus(int videoStatus) {
        videoContainer.setVideoStatus(videoStatus);
    }

    public void restartPlay() {
        videoContainer.restartPlay();
    }

    public void setFullScreenState(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x00001706);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(0x00000700);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);
        }
    }

    protected void onStart() {
        super.onStart();
        videoContainer.onActivityStart();
    }

    protected void onStop() {
        super.onStop();
        videoContainer.onActivityStop();
    }

    protected void onDestroy() {
        LiveTVApplication.getInstance().removeActivity(this);
        if (videoContainer != null) {
            videoContainer.onActivityDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (!profilePending) {
            IjkMediaPlayer.native_profileEnd();
            unregisterReceiver(networkReceiver);
            releaseRoomManager();
        }
        if (danmakuManager != null) {
            danmakuManager.release();
            danmakuManager = null;
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        if (!videoContainer.handleBackPressed()) {
            if (LiveTVApplication.getInstance().isInitialized) {
                EventBus.getDefault().post(new CloseEvent());
            }
            videoContainer.onExit();
            super.onBackPressed();
        }
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU || keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
                || keyCode == android.view.KeyEvent.KEYCODE_BUTTON_START) {
            videoContainer.setLastKeyTime(System.currentTimeMillis());
        }
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU || keyCode == android.view.KeyEvent.KEYCODE_BUTTON_START) {
            videoContainer.togglePanel();
        } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER && !videoContainer.isPanelShowing()) {
            int status = videoContainer.getVideoStatus();
            if (status == VideoContainerLayout.STATUS_ERROR) {
                refreshVideo();
            } else {
                videoContainer.togglePanel();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void recordRoomEntry(String roomId) {
        AppInitializer.getInstance((AppComponent) getApplicationContext(), getApplicationContext()).enterRoom(roomId);
    }

    private void releaseRoomManager() {
        AppInitializer.getInstance((AppComponent) getApplicationContext(), getApplicationContext()).release();
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("useMediaCodec", videoContainer.isUseMediaCodec());
        outState.putString("roomId", roomId);
        outState.putString("roomUrl", roomUrl);
        outState.putString("imageUrl", imageUrl);
        outState.putString("streamUrl", streamUrl);
        super.onSaveInstanceState(outState);
    }

    public void onDMConnectionEvent(ConnectionEvent event) {
    }

    public void onDMMessageReceive(DMMessage message) {
        if (message.type == 1 || message.type == 10 || message.type == 206 || message.type == 207 || message.type == 208 || message.type == 306) {
            MessageDataInfo messageDataInfo = new MessageDataInfo();
            messageDataInfo.recvId = message.data.from.rid;
            messageDataInfo.currentId = String.valueOf(LiveTVApplication.getAccountManager().getUserInfo().rid);
            String userName = message.data.from.nickName;
            if (TextUtils.isEmpty(userName)) {
                userName = "User" + messageDataInfo.recvId;
            }
            messageDataInfo.fromUserNick = userName;
            messageDataInfo.contentData = message.data.content.toString();
            messageDataInfo.dataType = String.valueOf(message.type);
            messageDataInfo.toRoomId = message.data.to.toroom;
            String identity = pickIdentity(message.data.from.identity, message.data.from.sp_identity);
            Message.MsgReceiverType receiverType = Message.MsgReceiverType.MSG_RECEIVER_NORMAL;
            if (identity.equalsIgnoreCase("60")) {
                receiverType = Message.MsgReceiverType.MSG_RECEIVER_ROOM_ADMIN;
            } else if (identity.equalsIgnoreCase("120")) {
                receiverType = Message.MsgReceiverType.MSG_RECEIVER_ROOM_SUPER_ADMIN;
            } else if (identity.equalsIgnoreCase("90")) {
                receiverType = Message.MsgReceiverType.MSG_RECEIVER_ROOM_OWNER;
            } else if (identity.equalsIgnoreCase("10000")) {
                receiverType = Message.MsgReceiverType.MSG_RECEIVER_ROOM_HEADMASTER;
            }
            messageDataInfo.userType = receiverType;
            if (message.data.content instanceof GiftDataInfo) {
                messageDataInfo.giftInfo = (GiftDataInfo) message.data.content;
            }

            handleDanmakuMessage(messageDataInfo);
        }
    }

    public void onDMRetryEvent(DMRetryEvent event) {
        if (1 == event.event) {
            Toast.makeText(LiveRoomActivity.this, getString(R.string.str_danmu_connect_lost), Toast.LENGTH_SHORT).show();
        }
    }
}
