/*
 * Owns at most one DanmakuConnection for the current room. Callers configure it through setters
 * and updateRoomId, then call start, restart or resetAndStart, each returning the connection's
 * DMMessageBundle. A live connection is reused only while its room id equals the stored roomId;
 * otherwise start stops it and builds a new one from the current settings, so changes to app,
 * reporting or network values reach only a newly built connection. The RoomInfoFetcher is created
 * once and handed to every connection.
 */
package tv.panda.dm.logic;

import android.content.Context;

import okhttp3.OkHttpClient;

import tv.panda.dm.data.http.fetcher.RoomInfoFetcher;
import tv.panda.dm.logic.export.IAccountHelper;
import tv.panda.dm.logic.export.IDMReport;

/**
 * 弹幕业务封装.
 */

public class DMDispatchWrapper {

    private Context context = null;

    /**
     * Null before the first start and after stop.
     */
    private DanmakuConnection dispatcher;
    private RoomInfoFetcher fetcher = null;
    /**
     * Default is the Java stack, but every constructor overwrites it.
     */
    private int mode = DMConst.PROTOCOL_IMPL_JAVA_DEFAULT;
    private String roomId;
    private OkHttpClient okHttpClient = null;

    private Class<?> parserClass;
    private Class<?> customParserClass;
    private String app;
    private boolean highPerformance = false;

    /**
     * These four are static, so a setter on any wrapper changes what every wrapper passes to its
     * next new connection.
     */
    private static String platform = "android";
    private static String appVer = "";
    private static String pdft = "";
    private static String network = "wifi";

    private IDMReport dmReport = null;
    private IAccountHelper accountHelper = null;

    /**
     * roomId stays null here until updateRoomId is called.
     */
    public DMDispatchWrapper(Context context, int mode, OkHttpClient okHttpClient) {
        initialize(context, mode, okHttpClient, null, null, "");
    }

    public DMDispatchWrapper(Context context, int mode, OkHttpClient okHttpClient, Class<?> parserClass, Class<?> customParserClass) {
        initialize(context, mode, okHttpClient, parserClass, customParserClass, "");
    }

    public DMDispatchWrapper(Context context, int mode, OkHttpClient okHttpClient, Class<?> parserClass, Class<?> customParserClass, String app) {
        initialize(context, mode, okHttpClient, parserClass, customParserClass, app);
    }

    /**
     * All constructors funnel here; the fetcher is built once and reused by every connection this
     * wrapper creates.
     */
    private void initialize(Context context, int mode, OkHttpClient okHttpClient, Class<?> parserClass, Class<?> customParserClass, String app) {
        this.context = context;
        this.mode = mode;
        this.okHttpClient = okHttpClient;

        fetcher = new RoomInfoFetcher(this.okHttpClient);

        this.app = app;
        this.parserClass = parserClass;
        this.customParserClass = customParserClass;
    }

    /**
     * Without an account helper the user counts as logged out, so the rid sent is empty.
     */
    private boolean isLoggedIn() {
        return accountHelper != null ? accountHelper.isLogin(): false;
    }

    private String currentRid() {
        return accountHelper != null ? accountHelper.getRid(): "";
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * For the same room it clears the retry count, stops, refreshes the rid and starts again;
     * otherwise it defers to start, which builds a new connection.
     */
    public DMMessageBundle resetAndStart() {
        DMMessageBundle response;
        if (this.dispatcher != null && this.dispatcher.getRoomId().equals(roomId)) {
            this.dispatcher.resetRetryCount();
            this.dispatcher.stop();
            // The rid is read again on each restart so a login or logout since the last start
            // takes effect.
            String rid = isLoggedIn() ? currentRid() : "";
            this.dispatcher.setUserRid(rid);
            this.dispatcher.start();
            response = this.dispatcher.getBundle();
        } else {
            response = start();
        }
        return response;
    }

    /**
     * Like resetAndStart but increments the retry count instead of clearing it, so repeated
     * restarts on one room accumulate.
     */
    public DMMessageBundle restart() {
        DMMessageBundle response;
        if (this.dispatcher != null && this.dispatcher.getRoomId().equals(roomId)) {
            this.dispatcher.incrementRetryCount();
            this.dispatcher.stop();
            String rid = isLoggedIn() ? currentRid() : "";
            this.dispatcher.setUserRid(rid);
            this.dispatcher.start();
            response = this.dispatcher.getBundle();
        } else {
            response = start();
        }
        return response;
    }

    public void setAccountHelper(IAccountHelper helper) {
        this.accountHelper = helper;
    }

    public void setAppVer(String appVersion) {
        appVer = appVersion;
    }

    public void setDMReport(IDMReport helper) {
        this.dmReport = helper;
    }

    public void setHighPerformance(boolean useHighPerformance) {
        this.highPerformance = useHighPerformance;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * Filter types only reach a live connection for the current room; without one they are
     * dropped, not kept for later.
     */
    public void setPageTransferMessageType(int[] typeArray) {
        if (this.dispatcher != null && this.dispatcher.getRoomId().equals(roomId)) {
            this.dispatcher.setFilterTypes(typeArray);
        }
    }

    public void setPdft(String pdft) {
        this.pdft = pdft;
    }

    public void setPlat(String plat) {
        platform = plat;
    }

    /**
     * A connection already serving roomId is started again as is; otherwise the old one is stopped
     * first so two never run, then a new one is built with every current setting.
     */
    public DMMessageBundle start() {
        DMMessageBundle response;
        if (this.dispatcher != null && this.dispatcher.getRoomId().equals(roomId)) {
            this.dispatcher.start();
            response = this.dispatcher.getBundle();
        } else {
            if (this.dispatcher != null) {
                this.dispatcher.stop();
            }
            String rid = isLoggedIn() ? currentRid() : "";
            this.dispatcher = new DanmakuConnection(this.context, this.app, this.mode, this.fetcher, parserClass, customParserClass, dmReport, roomId, rid, platform, appVer, pdft, network, highPerformance);
            this.dispatcher.start();
            response = this.dispatcher.getBundle();
        }
        return response;
    }

    /**
     * Dropping the reference makes the next start build a fresh connection even for the same room.
     */
    public void stop() {
        if (this.dispatcher != null) {
            this.dispatcher.stop();
            this.dispatcher = null;
        }
    }

    /**
     * app is read only when start builds a connection, so the running one is not changed.
     */
    public void updateApp(String app) {
        this.app = app;
    }

    /**
     * A changed id makes the next start, restart or resetAndStart replace the connection.
     */
    public void updateRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Forwarded only when a report helper is set; otherwise the status is dropped.
     */
    public void updateVideoStatus(String status) {
        if (dmReport != null) {
            dmReport.updateVideoStatus(status);
        }
    }
}
