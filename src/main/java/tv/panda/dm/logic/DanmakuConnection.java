/*
 * Keeps one live chat-room connection. It fetches room info, hands it to a DanmuSender client,
 * parses each raw message, and publishes messages, connection events and retry events through the
 * DMMessageBundle. start() subscribes two fetch chains and pushes into connectedSubject to run the
 * first fetch. A failed first fetch that may still retry pushes into fetchSubject, which fetches
 * again with the retry flag set. If that fetch also fails while no usable room info has arrived,
 * it loops back to the first chain. Fetch failures and connection failures share one attempt
 * counter in shouldRetry, which decides when to give up and emit CONN_FAILED.
 */
package tv.panda.dm.logic;

import android.content.Context;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.panda.dm.data.chat.ChatRoomInfo;
import tv.panda.dm.data.http.fetcher.FetcherException;
import tv.panda.dm.data.http.fetcher.RoomInfoFetcher;
import tv.panda.dm.data.http.key.HttpKey;
import tv.panda.dm.data.repository._DataItem;
import tv.panda.dm.logic.sender.DanmuSender;
import tv.panda.dm.logic.sender.SendCallback;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DMMessageParsedType;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;
import tv.panda.dm.logic.export.IDMReport;
import tv.panda.dm.logic.parser.DefaultDMMessageParser;
import tv.panda.dm.logic.parser.IDMMessageParser;

public class DanmakuConnection {
    private Class<?> parserClass;
    private IDMMessageParser parser;
    private Class<?> customParserClass;
    private IDMMessageParser customParser;
    private boolean noRetry = false;
    private IDMReport report;
    private String roomId;
    private String app;
    private String userRid;
    private DanmuSender client;

    private MessageHolder messageChannel;
    private PublishSubject<String> rawMessages;
    private PublishSubject<ConnectionEvent> connectionEvents;
    private PublishSubject<DMRetryEvent> retryEvents;
    /**
     * Set from the appId of the latest room info; listener callbacks whose bindId does not end
     * with this value are ignored.
     */
    private String bindId = "";
    private Subscription messageSubscription;
    private Subscription fetchSubscription;
    private Subscription retrySubscription;
    /**
     * Becomes true once the first fetch chain gets usable room info; the second chain loops back
     * to the first only while it is false.
     */
    private boolean roomValid = false;
    private RoomInfoFetcher fetcher;
    /**
     * Each value pushed here starts a fetch with retry flag 0.
     */
    private PublishSubject<Boolean> connectedSubject;
    /**
     * Each value pushed here starts a fetch with retry flag 1.
     */
    private PublishSubject<Boolean> fetchSubject;
    private DMMessageBundle bundle;
    /**
     * Makes repeated start() or stop() calls do nothing until the other one has run.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Changed only from outside through incrementRetryCount/resetRetryCount, and read only for the
     * CONN_ESTABLISHED retry event.
     */
    private int retryCount = 0;

    private Context context;
    private String pdft;
    private String appVersion;
    private String platform;
    private String network;


    /**
     * Holds the first error since the last give-up, so the CONN_FAILED event reports the original
     * cause rather than the latest one; it is cleared after reporting.
     */
    private int lastErrorCode = 0;
    /**
     * Counts every failure passed to shouldRetry, whether from fetching or connecting, and is
     * reset only by start().
     */
    private int connectAttempts = 0;
    /**
     * Sent as the retry field of each first-chain report, then incremented on failure or zeroed on
     * success.
     */
    private int mainAddrErrorCount = 0;
    private int backupAddrErrorCount = 0;
    /**
     * A zero-length array used only as the monitor that guards filterTypes.
     */
    private byte[] lock = new byte[0];
    private int[] filterTypes;
    /**
     * Any sendType other than PROTOCOL_IMPL_CPP_YOUNG_BIRD builds the Java default client. Nothing
     * connects until start() is called.
     */
    public DanmakuConnection(Context context, String app, int sendType, RoomInfoFetcher fetcher, Class<?> parserClass, Class<?> customParserClass, IDMReport report,
                                String roomId, String userRid, String platform, String appVersion, String pdft, String network, boolean noRetry) {
        this.context = context;
        this.app = app;
        this.roomId = roomId;
        this.userRid = userRid;
        this.platform = platform;
        this.appVersion = appVersion;
        this.pdft = pdft;
        this.network = network;
        this.noRetry = noRetry;
        this.fetcher = fetcher;
        this.parserClass = parserClass;
        this.customParserClass = customParserClass;
        this.report = report;
        if (sendType == DMConst.PROTOCOL_IMPL_CPP_YOUNG_BIRD) {
            client = new DanmuSender.Builder().setType(DMConst.PROTOCOL_IMPL_CPP_YOUNG_BIRD).build();

        } else {
            client = new DanmuSender.Builder().setType(DMConst.PROTOCOL_IMPL_JAVA_DEFAULT).build();
        }
        // The same subject feeds both the bundle's read-only view and messageChannel, so whatever
        // is pushed through messageChannel reaches bundle subscribers.
        final PublishSubject<DMMessage> messages = PublishSubject.create();

        connectionEvents = PublishSubject.create();
        retryEvents = PublishSubject.create();
        bundle = new DMMessageBundle(messages.asObservable(), connectionEvents.asObservable(), retryEvents.asObservable());
        messageChannel = new MessageHolder(messages);
        rawMessages = PublishSubject.create();
        // PublishSubject has no observeOn here, so each raw message is parsed on whatever thread
        // called onMessage. The subscription is released only in finalize().
        messageSubscription = rawMessages.asObservable().subscribe(message -> {
            handleMessage(message);
        });
        connectedSubject = PublishSubject.create();
        fetchSubject = PublishSubject.create();


        if (customParser == null) {
            try {
                // Any instantiation exception is swallowed and leaves customParser null, and
                // parseCustom then emits nothing.
                if (customParserClass != null &&
                        IDMMessageParser.class.isAssignableFrom(customParserClass)) {
                    customParser = (IDMMessageParser) customParserClass.newInstance();
                }
            } catch (Exception ex) {

            }

        }
    }

    private Observable<_DataItem<ChatRoomInfo>> fetchRoom(String app, String roomId, int retry, boolean emit) {

        // subscribeOn(io) runs the network fetch off the thread that pushed into the subject, so
        // the subscribers' onNext/onError also run on an io thread.
        return fetcher.fetchData(new HttpKey(app, roomId, userRid, retry)).subscribeOn(Schedulers.io());

    }

    /**
     * 用户事件日志上报
     */
    private void reportEvent(String ip, String st, String retry, String reason, String err) {

        // With no report sink, events are dropped without error.
        if (report != null) {
            report.report(getRoomId(),
                    userRid,
                    ip,
                    st,
                    retry,
                    reason,
                    err);
        }
    }

    private SendCallback connectionListener = new SendCallback() {

        @Override
        public void onConnected(String bindId, int status) {
            // The suffix check drops callbacks from a connection made with older room info once
            // bindId has moved on.
            if (!bindId.endsWith(DanmakuConnection.this.bindId)) {
                return;
            }
            reportEvent(client.getName(), DMConst.DANMU_STATUS_CONNECT_OK, status + "", "", "");
            connectionEvents.onNext(new ConnectionEvent(ConnectionEvent.CONN_ESTABLISHED, bindId, status, null));
            // Carries retryCount, which the caller manages, not connectAttempts.
            retryEvents.onNext(new DMRetryEvent(DMRetryEvent.CONN_ESTABLISHED, retryCount, 0));
        }

        @Override
        public void onMessage(String bindId, String msg) {
            if (!bindId.endsWith(DanmakuConnection.this.bindId)) {
                return;
            }

            // Parsing happens in handleMessage through the rawMessages subscription.
            rawMessages.onNext(msg);
        }

        @Override
        public boolean onConnectFailed(String bindId, int errorCode, int result) {
            boolean ret = false;
            if (!bindId.endsWith(DanmakuConnection.this.bindId)) {
                return ret;
            }
            reportEvent(client.getName(), DMConst.DANMU_STATUS_CONNECT_FAIL, result + "", "", "");
            connectionEvents.onNext(new ConnectionEvent(ConnectionEvent.CONN_FAILED, bindId, result, null));
            // The return value comes from shouldRetry, which also counts this failure toward the
            // retry limit.
            ret = shouldRetry(errorCode);

            return ret;
        }

        @Override
        public boolean onConnectionLost(String bindId, int error) {
            if (!bindId.endsWith(DanmakuConnection.this.bindId)) {
                return false;
            }
            // Error codes not listed below keep the unknown reason with an empty detail.
            String reason = DMConst.LOST_CAUSE_UNKNOWN;
            String err = "";
            // high 16 bits hold the disconnect reason, low 16 bits a detail code
            switch (error & DMConst.DM_E_CODE_GET_CODE) {
                case DMConst.DM_E_CODE_CONN_LOST_PING_TIMEOUT:
                    err = "";
                    reason = DMConst.LOST_CAUSE_PING_TIMEOUT;
                    break;

                case DMConst.DM_E_CODE_CONN_LOST_IO_EXCEPTION:
                    err = "io";
                    reason = DMConst.LOST_CONNECTION_BREAK;
                    break;

                case DMConst.DM_E_CODE_CONN_LOST_PARSE_EXCEPTION:
                    err = "parse";
                    reason = DMConst.LOST_CONNECTION_BREAK;
                    break;

                case DMConst.DM_E_CODE_CONN_LOST_BIND_FAILED:
                    // For a bind failure, the detail bits become the reported err string.
                    err = String.valueOf(error & DMConst.DM_E_CODE_GET_DETAIL);
                    reason = DMConst.LOST_BIND_FAILED;
                    break;

            }
            reportEvent(client.getName(), DMConst.DANMU_STATUS_CONNECT_LOST, "0", reason, err);
            connectionEvents.onNext(new ConnectionEvent(ConnectionEvent.CONN_LOST, bindId, 0, new IOException("connectionLost:bindId:" + bindId + " code:" + error)));
            // When no retry is allowed, shouldRetry has already emitted CONN_FAILED.
            if (!shouldRetry(error)) {
                return false;
            }
            // Reconnecting releases the client and refetches room info through the first chain.
            // The callback returns false on both paths.
            disconnect();
            emitConnected(true);

            return false;
        }
    };

    private void connect(ChatRoomInfo roomInfo) {

        // Results come back asynchronously through connectionListener, never as a return value.
        client.send(context, String.valueOf(roomInfo.rid), roomInfo.appId, roomInfo.toArray(), roomInfo.ts, roomInfo.sign, roomInfo.authType, platform, appVersion, pdft, network, noRetry, connectionListener);
    }


    private void emitConnected(boolean emit) {
        connectedSubject.onNext(emit);
    }

    /**
     * Example: with DANMU_MAX_RETRY equal to N, calls 1 through N return true and call N+1 returns
     * false. Because connectAttempts is not reset here, every later call also returns false until
     * stop() and start() run. With noRetry set, the first call already returns false.
     */
    private boolean shouldRetry(int error) {
        connectAttempts++;
        boolean result = true;
        if (lastErrorCode == 0) {
            lastErrorCode = error;
        }
        if (noRetry) {
            retryEvents.onNext(new DMRetryEvent(DMRetryEvent.CONN_FAILED, connectAttempts, lastErrorCode));
            lastErrorCode = 0;
            result = false;
        } else if (connectAttempts > DMConst.DANMU_MAX_RETRY) {
            retryEvents.onNext(new DMRetryEvent(DMRetryEvent.CONN_FAILED, connectAttempts, lastErrorCode));
            lastErrorCode = 0;
            result = false;
        }

        return result;
    }

    /**
     * Arrays.binarySearch assumes filterTypes is sorted ascending; an unsorted array can miss
     * types. Only matched messages get rawjson attached.
     */
    private boolean filterMessage(DMMessage message, String rawJson) {
        boolean ret = false;
        synchronized (lock) {
            if (filterTypes != null) {
                if (Arrays.binarySearch(filterTypes, message.type) >= 0) {
                    ret = true;
                }
            }
        }
        if (ret) {
            message.rawjson = rawJson;
        }

        return ret;
    }

    /**
     * A message the parser cannot read is logged and dropped. A message that is neither the other
     * type nor the default type is dropped without a log.
     */
    private void handleMessage(String rawJson) {
        DMMessage message = getParser().parse(rawJson);
        if (message == null) {
            Log.e("DMConnection", "BodyError!!! | > " + rawJson);
        } else if (DMMessageParsedType.isOtherType(message.parsedType)) {
            // For an other-type message that passes the filter, the custom parser gets the first
            // chance, and the default parse is emitted only if the custom parse yields nothing.
            if (filterMessage(message, rawJson)) {

                if (!parseCustom(rawJson)) {
                    messageChannel.observer.onNext(message);
                }
            } else {
                // An other-type message that fails the filter reaches subscribers only if the
                // custom parser produces something.
                parseCustom(rawJson);
            }
        } else if (DMMessageParsedType.isDefaultType(message.parsedType)) {
            // A default-type message is always emitted; the filter here only decides whether
            // rawjson is attached.
            filterMessage(message, rawJson);
            messageChannel.observer.onNext(message);
        }
    }


    private void emitFetchState(boolean emit) {
        fetchSubject.onNext(emit);
    }

    /**
     * Returns true only when a custom parser exists and returns a non-null message, which is then
     * emitted here.
     */
    private boolean parseCustom(String rawJson) {
        boolean ret = false;
        if (customParser != null) {
            DMMessage message = customParser.parse(rawJson);
            if (message != null) {
                ret = true;
                messageChannel.observer.onNext(message);
            }
        }

        return ret;
    }

    private void subscribeFetch() {
        fetchSubscription = connectedSubject.flatMap(new Func1<Boolean, Observable<_DataItem<ChatRoomInfo>>>() {
            @Override
            public Observable<_DataItem<ChatRoomInfo>> call(Boolean emit) {
                return fetchRoom(app, roomId, 0, emit);
            }
        }).subscribe(new Subscriber<_DataItem<ChatRoomInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                roomValid = false;
                int errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP;
                // The report carries the failure count before this failure is added.
                reportEvent("", DMConst.DANMU_STATUS_MAIN_ADDR_FAIL, mainAddrErrorCount + "", "", "");
                mainAddrErrorCount++;
                try {
                    if (e instanceof FetcherException) {
                        FetcherException fetchException = (FetcherException) e;

                        if (FetcherException.ErrorType.HTTP == fetchException.getType()) {
                            // Example: an HTTP failure with code 404 gives INFO_FAILED_HTTP ORed
                            // with the masked 404. A CONTENT failure uses INFO_FAILED_CONTENT the
                            // same way, and any other error keeps the plain HTTP code.
                            errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP | (fetchException.getCode() & DMConst.DM_E_CODE_GET_DETAIL);
                        } else if (FetcherException.ErrorType.CONTENT == fetchException.getType()) {
                            errorCode = DMConst.DM_E_CODE_INFO_FAILED_CONTENT | (fetchException.getCode() & DMConst.DM_E_CODE_GET_DETAIL);
                        }
                    }
                } catch (Exception ex) {
                    errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP;
                }
                // A retryable failure moves on to the second fetch chain; otherwise shouldRetry
                // has already emitted CONN_FAILED.
                if (shouldRetry(errorCode)) {
                    emitFetchState(false);
                }
            }

            @Override
            public void onNext(_DataItem<ChatRoomInfo> chatRoomInfoDataItem) {
                roomValid = false;

                if (chatRoomInfoDataItem.data != null) {
                    // bindId is updated before connect, so callbacks from the new connection pass
                    // the suffix check.
                    bindId = chatRoomInfoDataItem.data.appId;
                    String[] array = chatRoomInfoDataItem.data.toArray();
                    if (array != null && array.length >= 0) {
                        roomValid = true;

                        connect(chatRoomInfoDataItem.data);
                        reportEvent(chatRoomInfoDataItem.data.joinAddresses(), DMConst.DANMU_STATUS_MAIN_ADDR_OK, mainAddrErrorCount + "", "", "");
                        mainAddrErrorCount = 0;
                    }
                }

                if (!roomValid) {
                    reportEvent("", DMConst.DANMU_STATUS_MAIN_ADDR_FAIL, mainAddrErrorCount + "", "", "");
                    mainAddrErrorCount++;
                    int errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP;
                    // Chooses the error code in this order: an attached FetcherException, then
                    // INFO_FAILED_DATA when data is present but unusable, then the plain HTTP
                    // code.
                    if (chatRoomInfoDataItem.error != null && chatRoomInfoDataItem.error instanceof FetcherException) {
                        try {
                            FetcherException fetchException = (FetcherException) chatRoomInfoDataItem.error;

                            if (FetcherException.ErrorType.HTTP == fetchException.getType()) {
                                errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP | (fetchException.getCode() & DMConst.DM_E_CODE_GET_DETAIL);
                            } else if (FetcherException.ErrorType.CONTENT == fetchException.getType()) {
                                errorCode = DMConst.DM_E_CODE_INFO_FAILED_CONTENT | (fetchException.getCode() & DMConst.DM_E_CODE_GET_DETAIL);
                            }
                        } catch (Exception ex) {
                            errorCode = DMConst.DM_E_CODE_INFO_FAILED_HTTP;
                        }
                    } else if (chatRoomInfoDataItem.data != null) {
                        errorCode = DMConst.DM_E_CODE_INFO_FAILED_DATA;
                    }

                    if (!shouldRetry(errorCode)) {

                        // Stops without a second fetch; CONN_FAILED was emitted inside
                        // shouldRetry.
                        return;
                    }
                }
                emitFetchState(false);
            }
        });

        // This chain never calls shouldRetry. Its failures only count backupAddrErrorCount and
        // restart the first chain while roomValid is false.
        retrySubscription = fetchSubject.flatMap(new Func1<Boolean, Observable<_DataItem<ChatRoomInfo>>>() {
            @Override
            public Observable<_DataItem<ChatRoomInfo>> call(Boolean emit) {
                return fetchRoom(app, roomId, 1, emit);
            }
        }).subscribe(new Subscriber<_DataItem<ChatRoomInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                reportEvent("", DMConst.DANMU_STATUS_BACK_ADDR_FAIL, backupAddrErrorCount + "", "", "");
                backupAddrErrorCount++;


                if (!roomValid) {
                    // Emitting true restarts the first fetch chain, and that chain's failures go
                    // back through shouldRetry toward the retry limit.
                    emitConnected(true);
                }
            }

            @Override
            public void onNext(_DataItem<ChatRoomInfo> chatRoomInfoDataItem) {
                boolean succ = false;
                if (chatRoomInfoDataItem.data != null) {
                    bindId = chatRoomInfoDataItem.data.appId;
                    String[] array = chatRoomInfoDataItem.data.toArray();
                    if (array != null && array.length >= 0) {
                        connect(chatRoomInfoDataItem.data);
                        reportEvent(chatRoomInfoDataItem.data.joinAddresses(), DMConst.DANMU_STATUS_BACK_ADDR_OK, backupAddrErrorCount + "", "", "");
                        backupAddrErrorCount = 0;
                        succ = true;
                    }
                }

                if (!succ) {
                    reportEvent("", DMConst.DANMU_STATUS_BACK_ADDR_FAIL, backupAddrErrorCount + "", "", "");
                    backupAddrErrorCount++;


                    if (!roomValid) {
                        emitConnected(true);
                    }
                }
            }
        });
    }

    /**
     * Each subscription is checked on its own, so a chain that is already finished is skipped.
     */
    private void unsubscribeFetch() {
        if (fetchSubscription != null && !fetchSubscription.isUnsubscribed()) {
            fetchSubscription.unsubscribe();
        }
        if (retrySubscription != null && !retrySubscription.isUnsubscribed()) {
            retrySubscription.unsubscribe();
        }
    }

    /**
     * Used both by stop() and by the connection-lost retry path before room info is fetched again.
     */
    private void disconnect() {
        client.release();
    }

    /**
     * Creates the parser once and caches it. It falls back to DefaultDMMessageParser when
     * parserClass is null, is not an IDMMessageParser, or cannot be instantiated.
     */
    private IDMMessageParser getParser() {
        if (parser == null) {
            try {
                if (parserClass != null && IDMMessageParser.class.isAssignableFrom(parserClass)) {

                    parser = (IDMMessageParser) parserClass.newInstance();
                }
            } catch (Exception ex) {
                parser = null;
            }
            if (parser == null) {
                parser = new DefaultDMMessageParser();
            }
        }
        return parser;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setUserRid(String userRid) {
        this.userRid = userRid;
    }

    /**
     * The array is stored as passed, so it must be sorted ascending for filterMessage's binary
     * search; null makes every filter check fail.
     */
    public void setFilterTypes(int[] types) {
        synchronized (lock) {
            filterTypes = types;

        }
    }

    public DMMessageBundle getBundle() {
        return bundle;
    }

    /**
     * Counters are reset and both chains subscribed before the first emission, because a
     * PublishSubject does not replay values pushed before subscription.
     */
    protected void start() {
        if (!running.get()) {
            connectAttempts = 0;
            mainAddrErrorCount = 0;
            backupAddrErrorCount = 0;
            running.set(true);
            subscribeFetch();
            emitConnected(false);
        }
    }

    /**
     * Unsubscribes the fetch chains before releasing the client, so no pending fetch can start a
     * new connection afterwards. retryCount and lastErrorCode keep their values.
     */
    protected void stop() {
        if (running.get()) {
            unsubscribeFetch();
            disconnect();
            running.set(false);
        }
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The raw message subscription made in the constructor is released only here.
        if (!messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
    }

}
