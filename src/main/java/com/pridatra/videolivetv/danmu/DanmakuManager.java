/*
 * Connects to the danmaku service for one room through DMDispatchWrapper and forwards its chat
 * messages, retry events and connection events to a ResponseListener on the Android main thread.
 * connectRoom builds and starts the dispatcher only while the dispatcher field is null; later
 * calls do nothing, and restart only resets a dispatcher that already exists. release stops the
 * dispatcher, cancels all three subscriptions and clears the listener. The field stays set after
 * release, so a later connectRoom does not reconnect.
 */
package com.pridatra.videolivetv.danmu;

import android.util.Log;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.danmu.account.AccountHelper;
import com.pridatra.videolivetv.danmu.interceptor.CommonParamsInterceptor;
import com.pridatra.videolivetv.danmu.interceptor.SignatureInterceptor;
import com.pridatra.videolivetv.danmu.parser.DefaultDMMessageParser;
import com.pridatra.videolivetv.danmu.report.NetworkStatusReporter;
import com.pridatra.videolivetv.rx.ObserveOnOperator;
import com.pridatra.videolivetv.utils.DeviceInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import tv.panda.app.AppComponent;
import tv.panda.dm.logic.DMConst;
import tv.panda.dm.logic.DMDispatchWrapper;
import tv.panda.dm.logic.DMMessageBundle;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DMMessageType;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;
import tv.panda.statistic.core.StatisticsManager;

/**
 * 弹幕管理类，连接弹幕，处理弹幕消息
 */

public class DanmakuManager {

    /**
     * Created lazily by startDispatcher. Once it is non-null, further connect calls become no-ops.
     */
    private DMDispatchWrapper dispatcher;

    /**
     * Holds the three stream subscriptions so that release can cancel them together. After
     * unsubscribe, anything added later is unsubscribed immediately.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Held weakly so that this manager does not keep its owner alive. Every callback checks get()
     * for null before delivering.
     */
    private WeakReference<ResponseListener> listener;

    public DanmakuManager(ResponseListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The flag selects the young bird protocol implementation instead of the default Java one. The
     * room id also filters incoming room-bound messages.
     */
    public void connectRoom(boolean isYoungbirdRoom,String room)
    {
        startDispatcher(isYoungbirdRoom,room);
    }

    /**
     * Has no effect before connectRoom has created the dispatcher.
     */
    public void restart()
    {
        if(dispatcher!=null)
            dispatcher.resetAndStart();
    }

    /**
     * Sent to the dispatcher through updateApp during setup.
     */
    public String getAppId() {
        return "1";
    }

    /**
     * Can be called before connectRoom. After listener.clear(), every later callback skips
     * delivery.
     */
    public void release(){
        if (dispatcher != null)
            dispatcher.stop();
        subscriptions.unsubscribe();
        listener.clear();
    }

    private void startDispatcher(boolean isYoungbirdRoom,final String roomId) {
        if (dispatcher == null) {
            AppComponent host = LiveTVApplication.getInstance();
            int type =isYoungbirdRoom?DMConst.PROTOCOL_IMPL_CPP_YOUNG_BIRD:DMConst.PROTOCOL_IMPL_JAVA_DEFAULT;
            Log.e("Corvin","DMMgr > "+(isYoungbirdRoom?"youngbird":"default"));
            dispatcher = new DMDispatchWrapper(host.getApplication()
                    , type
                    , buildClient(host)
                    , DefaultDMMessageParser.class
                    , this.getCustomParserClass());
            // All configuration is applied before start(), which returns the streams subscribed to
            // below.
            dispatcher.setHighPerformance(false);
            dispatcher.updateRoomId(roomId);

            dispatcher.setPlat(DeviceInfo.getPlatform());
            dispatcher.setAppVer(DeviceInfo.getAppVersion(host.getApplication()));
            dispatcher.setPdft(StatisticsManager.getInstance().getDeviceId());
            dispatcher.updateApp(getAppId());

            dispatcher.setAccountHelper(new AccountHelper());
            dispatcher.setDMReport(new NetworkStatusReporter(host.getApplication()));

            // The bundle exposes three streams: messages, retry events on connectionApp and
            // connection events on connectionOrigin.
            DMMessageBundle bundle = dispatcher.start();

            // Example: with the room set to "101", a chat message whose toroom is "202" is dropped
            // here. Message types outside the three listed ones always pass.
            subscriptions.add(
                    bundle.message.filter(new Func1<DMMessage, Boolean>() {
                        @Override
                        public Boolean call(DMMessage dmMessage) {
                            // room-bound message types must target the current room
                            if (dmMessage.basicType == DMMessageType.BASIC_TYPE_CHAT
                                    || dmMessage.basicType == DMMessageType.BASIC_TYPE_PROP
                                    || dmMessage.basicType == DMMessageType.BASIC_TYPE_ROOM_CONTROL) {
                                return roomId.equals(dmMessage.data.to.toroom);
                            }
                            return true;
                        }
                    }).lift(new ObserveOnOperator<DMMessage>(AndroidSchedulers.mainThread(), new Func1<DMMessage, Boolean>() {
                        @Override
                        public Boolean call(DMMessage message) {
                            return (message.basicType != DMMessageType.BASIC_TYPE_CHAT);
                        }
                    },false,64)).subscribe(
                            new Subscriber<DMMessage>() {
                                @Override
                                public void onCompleted() {

                                }

                                // An error ends this stream without telling the listener, and no
                                // further messages arrive after it.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(DMMessage item) {
                                    handleMessage(item);
                                }

                                public void handleMessage(DMMessage message) {
                                    // Exceptions from the listener are swallowed. Otherwise RxJava
                                    // would route them to onError and end the message stream.
                                    try {
                                      if(listener!=null && listener.get()!=null)
                                          listener.get().onDMMessageReceive(message);
                                    }catch (Exception ex){}
                                }
                            }
                    ));
            subscriptions.add(
                    bundle.connectionApp.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DMRetryEvent>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(DMRetryEvent event) {
                                    handleRetryEvent(event);
                                }

                                public void handleRetryEvent(DMRetryEvent event) {
                                    if(listener!=null && listener.get()!=null)
                                        listener.get().onDMRetryEvent(event);
                                }
                            })
            );

            subscriptions.add(
                    bundle.connectionOrigin.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ConnectionEvent>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(ConnectionEvent event) {
                                    handleConnectionEvent(event);
                                }

                                public void handleConnectionEvent(ConnectionEvent event) {
                                    if(listener!=null && listener.get()!=null)
                                        listener.get().onDMConnectionEvent(event);
                                }
                            })
            );

        }
    }

    /**
     * Passed to the dispatcher as the custom parser class; it is always null here.
     */
    private Class<?> getCustomParserClass() {
        return null;
    }

    /**
     * Derives a client from the one the network helper creates and appends two interceptors in
     * order: the common query parameters first, then the login signature. Every dispatcher request
     * therefore carries both.
     */
    private OkHttpClient buildClient(AppComponent host) {
        return host.getNetworkHelper().createHttpClient(host.getApplication()).newBuilder()
                .addInterceptor(new CommonParamsInterceptor(host.getServerConfig()))
                .addInterceptor(new SignatureInterceptor(host.getLoginController()))
                .build();
    }
}
