/*
 * Runs a started Android service that turns intents into statistics beacon requests. Each intent's
 * ServiceType extra picks a handler, which builds a GET URL from the intent's map plus device
 * values cached in onCreate and hands it to ConfigRequest. Type 2 merges maps into a local file. A
 * Timer started by type 0 checks a stored timestamp and, once more than 24 hours have passed,
 * sends selected values from that file as a click event. The uid field is shared state: types 0,
 * 1, 3 and 4 overwrite it, and later click, barrage and stream sends read it.
 */
package tv.panda.statistic.rbistatistics.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.rbistatistics.net.ConfigCallback;
import tv.panda.statistic.rbistatistics.net.ConfigRequest;
import tv.panda.statistic.rbistatistics.net.HttpClient;
import tv.panda.statistic.rbistatistics.sender.BufferedSender;
import tv.panda.statistic.rbistatistics.util.DeviceInfo;
import tv.panda.statistic.rbistatistics.util.QueryBuilder;
import tv.panda.statistic.rbistatistics.util.RbiFileStore;
import tv.panda.statistic.rbistatistics.util.TimerStore;

/**
 * Acts as the ConfigCallback given to ConfigRequest in onCreate; onRequestResult below returns
 * false without looking at any result.
 */
public class TimerService extends Service implements ConfigCallback {

    /**
     * Name of the local file that type-2 intents merge into and that the timer task reads back
     * before sending.
     */
    private static String dataFileName = "RbiData.txt";
    /**
     * Default URL head, used whenever an intent map has no non-empty NEWHEAD; each path below ends
     * in "?" so query parameters can follow it directly.
     */
    public static String baseUrl = "https://dd.stats.example/";
    private String clientPunchPath = "client_punch.gif?";
    private String mobilePunchPath = "mobile_punch.gif?";
    private String barragePunchPath = "barrage_punch.gif?";
    private String clientUpgradePunchPath = "client_upgrade_punch.gif?";
    private String clientUpgradeDownloadPunchPath = "client_upgrade_download_punch.gif?";
    public static String remindPunchPath = "client_user_remind_punch.gif?";
    private String channel;
    private String appVersion;
    private String deviceModel;
    private String guid;
    private String systemVersion;
    private String platform;
    private String packageName;
    /**
     * Stays "0" until an intent carries a Uid extra; a type 0, 1, 3 or 4 intent without one resets
     * it to "0".
     */
    private String uid = "0";
    public int counter = 0;
    private Timer timer;
    private TimerTask timerTask;
    private HttpClient httpClient;
    private ConfigRequest requestSender;
    /**
     * Created together with the service instance, so it posts to the looper of the thread that
     * constructed the service; sendRemindPunch uses it for delayed sends.
     */
    private Handler handler = new Handler();


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    /**
     * Any exception from starting the service is swallowed, so the caller carries on whether or
     * not the start succeeded.
     */
    public static  void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statistics manager is given a context before the fingerprint fetch and the client
        // lookup below. No callback is passed, so each sender reads the id later through
        // getDeviceId at send time.
        StatisticsManager.getInstance().setContext(this);
        StatisticsManager.getInstance().fetchFingerprint(this, null);
        httpClient = StatisticsManager.getInstance().getClient();
        // Every send in this class goes through this sender, so onCreate must run before
        // onStartCommand.
        requestSender = new ConfigRequest(httpClient, this);
        appVersion = DeviceInfo.getAppVersion(this);
        platform = DeviceInfo.getPlatform(this);
        guid = DeviceInfo.getGuid(this);
        channel = DeviceInfo.getChannel(this);
        // The model name is Base64 encoded without line wrapping, so it can sit in a URL parameter
        // with no newline in it.
        deviceModel = android.util.Base64.encodeToString(Build.MODEL.getBytes(), android.util.Base64.NO_WRAP);
        systemVersion = Build.VERSION.RELEASE;
        packageName = getPackageName();

        //距上次发送超过24小时，发送一次本地缓存的打点数据
        timerTask = new TimerTask() {
            @Override
            public void run() {

                long timeStamp = System.currentTimeMillis(); //获取UTC时间戳
                long lastTimeStamp = TimerStore.getTimerTime(TimerService.this);
                // 86,400,000 ms is 24 hours. For example, a stored 1,000,000 and a current
                // 87,500,000 give 86,500,000, so the file is sent and the stored time moves to
                // now.
                if (timeStamp - lastTimeStamp > 86400000) {
                    LinkedHashMap mData = RbiFileStore.readData(TimerService.this, dataFileName);
                    sendClickEvent(mData);
                    TimerStore.setTimerTime(TimerService.this, timeStamp);
                } else if (timeStamp - lastTimeStamp < 0) {
                    TimerStore.updateTimerTime(TimerService.this);
                }
                // A stored 0 means no time was ever saved. Because now minus 0 exceeds a day, that
                // first run has already sent the file before this line stores the current time.
                if (lastTimeStamp == 0) {
                    TimerStore.setTimerTime(TimerService.this, timeStamp);
                }
            }
        };
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A missing ServiceType extra is treated as 1, a direct click send; values outside 0 to 6
        // fall to default and do nothing.
        switch (intent.getIntExtra("ServiceType", 1)) {
            //打开定时器
            case 0: {
                uid = (intent.getStringExtra("Uid") == null) ? "0" : intent.getStringExtra("Uid");
                // Time is the timer period in milliseconds, 900,000 (15 minutes) by default. It
                // only takes effect on the first type-0 intent, because startTimer ignores later
                // calls.
                startTimer(intent.getIntExtra("Time", 900 * 1000));
                break;
            }
            //直接发送rbi click打点
            case 1: {
                uid = (intent.getStringExtra("Uid") == null) ? "0" : intent.getStringExtra("Uid");
                Map mData = (Map) intent.getSerializableExtra("mData");
                LinkedHashMap mStatsData = new LinkedHashMap();
                // The entries are copied into a LinkedHashMap because sendClickEvent takes that
                // type; the mData extra must be present, as putAll on null throws.
                mStatsData.putAll(mData);
                sendClickEvent(mStatsData);
                break;
            }
            //接收打点数据，存入本地
            case 2: {
                // File work runs on a new thread, off the thread that calls onStartCommand. The
                // class-level lock makes each read-merge-write one step, so two store intents
                // running together cannot overwrite each other's entries.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TimerService.class) {
                            LinkedHashMap mExistedData = RbiFileStore.readData(TimerService.this, dataFileName);
                            Map mData = (Map) intent.getSerializableExtra("mData");
                            // Because of putAll, a new entry replaces a stored entry with the same
                            // key.
                            mExistedData.putAll(mData);
                            RbiFileStore.writeData(TimerService.this, mExistedData, dataFileName);
                        }
                    }
                }).start();
                break;
            }
            //发送流统计打点
            case 3: {
                uid = (intent.getStringExtra("Uid") == null) ? "0" : intent.getStringExtra("Uid");
                Map mData = (Map) intent.getSerializableExtra("mData");
                // Failures in stream stats are printed here; sendVcStats also swallows its own
                // exceptions.
                try {
                    sendVcStats(mData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            //弹幕相关
            case 4: {
                uid = (intent.getStringExtra("Uid") == null) ? "0" : intent.getStringExtra("Uid");
                Map mData = (Map) intent.getSerializableExtra("mData");
                sendDanmuStatus(mData);
                break;
            }
            //升级相关
            case 5: {
                // Upgrade and remind events do not read the Uid extra, so they leave the shared
                // uid unchanged.
                Map mData = (Map) intent.getSerializableExtra("mData");
                sendUpgradeEvent(mData);
                break;
            }
            //提醒打点
            case 6: {
                Map mData = (Map) intent.getSerializableExtra("mData");
                sendRemindPunch(mData);
                break;
            }
            default:
                break;
        }

        // With START_NOT_STICKY, a killed process does not bring the service back until a new
        // intent arrives, so the timer stays stopped until another type-0 intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds one of two upgrade URLs from the map. Values are joined by plain concatenation, with
     * only msg and path encoded, so a missing key appears as the text "null".
     */
    private void sendUpgradeEvent(Map mData) {
        StringBuffer sbBuffer;
        String mid = StatisticsManager.getInstance().getDeviceId();
        // A device id that is null or longer than 64 characters is sent as an empty mid; the other
        // senders repeat this rule.
        if (mid != null) {
            mid = mid.length() > 64 ? "" : mid;
        } else {
            mid = "";
        }
        // A non-empty NEWHEAD in the map replaces baseUrl as the URL head for this one request.
        String newHead = (String) mData.get("NEWHEAD");
        if (TextUtils.isEmpty(newHead)) {
            newHead = baseUrl;
        }

        // UpdateType "UpdateOnclick" selects the download punch with a short field set; any other
        // value, or none, selects the full upgrade report.
        if (mData.get("UpdateType") != null && "UpdateOnclick".equals(mData.get("UpdateType"))) {
            sbBuffer = new StringBuffer(newHead + clientUpgradeDownloadPunchPath
                    + "guid=" + guid
                    + "&mid=" + mid
                    + "&sv=" + systemVersion
                    + "&network=" + mData.get("network")
                    + "&plat=" + mData.get("plat")
                    + "&model=" + deviceModel
                    + "&status=" + mData.get("status")
                    + "&pdid=" + DeviceInfo.getPdid(guid, packageName));

        } else {
            sbBuffer = new StringBuffer(newHead + clientUpgradePunchPath
                    + "guid=" + guid
                    + "&mid=" + mid
                    + "&sv=" + systemVersion
                    + "&network=" + mData.get("network")
                    + "&model=" + deviceModel
                    + "&errno=" + mData.get("errno")
                    + "&msg=" + Uri.encode(String.valueOf(mData.get("msg")))
                    + "&type=" + mData.get("type")
                    + "&cur_v=" + appVersion
                    + "&down_v=" + mData.get("version")
                    + "&page=" + mData.get("page")
                    + "&path=" + Uri.encode(String.valueOf(mData.get("path")))
                    + "&md5=" + mData.get("md5")
                    + "&f_upgrade=" + mData.get("isforceupgrade")
                    + "&size=" + mData.get("size")
                    + "&pdid=" + DeviceInfo.getPdid(guid, packageName));
        }
        requestSender.send(sbBuffer.toString(), null);
    }


    private void sendDanmuStatus(Map mData) {
        // Every step that can throw, including the UTF-8 encoding of rid, sits inside the try. A
        // failure prints and returns before sending, so sbBuffer is never null at the send below.
        StringBuffer sbBuffer = null;
        try {
            String rid = (String) mData.get("rid");
            // A missing rid becomes an empty string so that URLEncoder gets a non-null value.
            rid = rid == null ? "" : rid;
            rid = URLEncoder.encode(rid, "UTF-8");

            String mid = StatisticsManager.getInstance().getDeviceId();
            if (mid != null) {
                mid = mid.length() > 64 ? "" : mid;
            } else {
            	mid = "";
            }
            String newHead = (String) mData.get("NEWHEAD");
            if (TextUtils.isEmpty(newHead)) {
                newHead = baseUrl;
            }
            // An empty or missing plat falls back to the platform read in onCreate.
            String plat = TextUtils.isEmpty((String) mData.get("plat")) ? platform : (String) mData.get("plat");

            // tm is Unix time in seconds, and r is a random value in [0, 1) that differs for each
            // request.
            sbBuffer = new StringBuffer(newHead + barragePunchPath
                    + "event=danmustatus&uid=" + uid
                    + "&guid=" + guid
                    + "&ver=" + appVersion
                    + "&rid=" + rid
                    + "&mid=" + mid
                    + "&cid=" + Uri.encode(channel)
                    + "&st=" + mData.get("st")
                    + "&ip=" + mData.get("ip")
                    + "&tm=" + System.currentTimeMillis() / 1000l
                    + "&r=" + Math.random()
                    + "&model=" + deviceModel
                    + "&network=" + mData.get("network")
                    + "&retry=" + mData.get("retry")
                    + "&videost=" + mData.get("videost")
                    + "&cause=" + mData.get("cause")
                    + "&errcode=" + mData.get("errcode")
                    + "&plat=" + plat
                    + "&pdid=" + DeviceInfo.getPdid(guid, packageName));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        requestSender.send(sbBuffer.toString(), null);
    }

    /**
     * Rewrites the caller's map in place into a stream-stats query and sends it twice. The first
     * copy goes to a vc.gif host chosen by strNum with a hashed uid; the second goes to the client
     * punch path with the raw uid. Any exception abandons both sends without notice.
     */
    private void sendVcStats(Map mData) {
        String type = (String) mData.get("type");
        try {
            String u = (String) mData.get("current_url");
            u = u == null ? "" : u;
            // current_url is URL-encoded, passed through DeviceInfo.encodeUrl and stored under u;
            // the original key is removed so it is not sent.
            u = URLEncoder.encode(u, "UTF-8");
            mData.remove("current_url");
            mData.put("u", DeviceInfo.encodeUrl(u));
            String p2purl = (String) mData.get("p2purl");
            p2purl = p2purl == null ? "" : p2purl;
            // The one-argument encode uses the platform default charset, unlike the UTF-8 call
            // above.
            p2purl = URLEncoder.encode(p2purl);
            mData.put("p2purl", p2purl);
            String plat = TextUtils.isEmpty((String) mData.get("plat")) ? platform : (String) mData.get("plat");
            // plat is renamed to pid, with the service platform as fallback.
            mData.remove("plat");
            mData.put("pid", plat);
            mData.put("ref", "");
            mData.put("sdkver", "1.0.0");
            mData.put("bid", "live_stream");
            mData.put("event", type);
            mData.put("cid", Uri.encode(channel));
            mData.put("r", Math.random());
            mData.put("pdid", DeviceInfo.getPdid(guid, packageName));
            mData.put("isp", DeviceInfo.getIsp(this));
            mData.put("deviceid", StatisticsManager.getInstance().getDeviceId());
            mData.put("ver", appVersion);
            mData.put("model", deviceModel);
            mData.put("mid", guid);
            mData.put("tm", System.currentTimeMillis() / 1000l);
            mData.put("sv", systemVersion);

            // type has already been copied into event, so removing it keeps it out of the query. A
            // buffer-type event also gets br=4.
            mData.remove("type");
            if (BufferedSender.TYPE_BUFFER.equals(type)) {
                mData.put("br", 4);
            }
            // NEWHEAD and strNum are removed rather than just read, so they stay out of the query
            // built next; both requests share that one query string.
            String newHead = (String) mData.remove("NEWHEAD");
            if (TextUtils.isEmpty(newHead)) {
                newHead = baseUrl;
            }
            String strNum = (String) mData.remove("strNum");
            // The cast requires the map to be a HashMap; any other type throws, and the catch
            // below drops the event.
            String query = QueryBuilder.toQueryString((HashMap) mData);
            // This local uid is a hash of the shared uid plus a fixed suffix, while the click URL
            // below uses this.uid, the unhashed value.
            String uid = DeviceInfo.hash(this.uid + "|streamtv");
            String vcUrl = "https://h" + strNum + ".live.stats.example/vc.gif?uid=" + uid + "&" + query;

            requestSender.send(vcUrl, null);

            StringBuffer sbClickBuffer = new StringBuffer(newHead + clientPunchPath + "uid=" + this.uid + "&" + query);
            requestSender.send(sbClickBuffer.toString(), null);

        } catch (Exception e) {
        }
    }

    /**
     * Builds the remind URL at once but sends it only after a random delay.
     */
    public void sendRemindPunch(Map mData) {
        StringBuffer sbBuffer = null;
        // Math.random() is below 1, so the cast gives whole seconds from 0 to 59; for example,
        // 0.73 * 60 = 43.8 becomes 43.
        int delay = (int) (Math.random()*60);
        try {
            String mid = StatisticsManager.getInstance().getDeviceId();
            if (mid != null) {
            	mid = mid.length() > 64 ? "" : mid;
            } else {
            	mid = "";
            }
            String newHead = (String) mData.get("NEWHEAD");
            if (TextUtils.isEmpty(newHead)) {
            	newHead = baseUrl;
            }
            String plat = TextUtils.isEmpty((String) mData.get("plat")) ? platform : (String) mData.get("plat");

            // Unlike the other senders, network is read from the device at build time rather than
            // taken from the map.
            sbBuffer = new StringBuffer(newHead + remindPunchPath
                    + "guid=" + guid
                    + "&roomid=" + mData.get("roomid")
                    + "&mid=" + mid
                    + "&sv=" + systemVersion
                    + "&network=" + DeviceInfo.getNetworkType(getApplicationContext())
                    + "&model=" + deviceModel
                    + "&status=" + mData.get("status")
                    + "&msgid=" + mData.get("msgid")
                    + "&pdid=" + DeviceInfo.getPdid(guid, packageName)
                    + "&ver=" + appVersion
                    + "&plat=" + plat
                    + "&channel=" + Uri.encode(channel)
                    + "&grant=" + mData.get("grant"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Copied to a final local so the anonymous Runnable can capture it.
        final StringBuffer finalSbBuffer = sbBuffer;
        // The delay is converted from seconds to milliseconds for postDelayed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSender.send(finalSbBuffer.toString(), null);
            }
        }, delay*1000);
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so the daily check stops together with the service.
        stopTimer();
        super.onDestroy();
    }

    //开启定时器
    private void startTimer(int delay){
        // Only the first call creates and schedules the timer. The first run happens immediately
        // (initial delay 0), then at a fixed rate every delay milliseconds.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 0, delay);
        }
    }

    //停止定时器
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
    }

    //发送rbi click 打点
    private void sendClickEvent(LinkedHashMap mData){
        // location defaults to "-1"; plat, version and channel fall back to the service's values
        // when they are empty; count is always 1.
        String msgId = (String) mData.get("msgid");
        String location = (String) mData.get("location");
        location = location == null ? "-1" : location;
        String newHead = (String) mData.get("NEWHEAD");
        if (TextUtils.isEmpty(newHead)) {
        	newHead = baseUrl;
        }
        String plat = TextUtils.isEmpty((String) mData.get("plat")) ? platform : (String) mData.get("plat");
        String version = TextUtils.isEmpty((String) mData.get("version")) ? appVersion : (String) mData.get("version");
        String chid = TextUtils.isEmpty((String) mData.get("channel")) ? channel : (String) mData.get("channel");

        //Click
        String url = newHead + mobilePunchPath + "event=click&plat=" + plat
                + "&channel=" + Uri.encode(chid)
                + "&version=" + version
                + "&uid=" + uid + "&guid=" + guid + "&date=" + System.currentTimeMillis() / 1000l + "&msgid=" + msgId
                + "&location=" + location + "&count=1&ran=" + Math.random() + "&pdid=" + DeviceInfo.getPdid(guid, packageName)
                + "&name=" + Uri.encode((String) mData.get("name"))
                + "&source=" + (String) mData.get("source")
                + "&type=" + (String) mData.get("type");

        // name and channel are Uri-encoded, while msgid, source and type go in as raw text, so a
        // missing key appears as "null".
        requestSender.send(url, null);
    }
    
    /**
     * Starts the service with a type-0 intent; time is the timer period in milliseconds.
     */
    public static void startTimerService(Context context, int time){
        //启动定时器定时发送数据
        Intent timer_service = new Intent(context, TimerService.class);
        timer_service.putExtra("ServiceType", 0);
        timer_service.putExtra("Time", time);
        startServiceSafely(context, timer_service);
    }

    @Override
    public boolean onRequestResult(boolean success, String result, String msg) {
        // Request results are never inspected, and false is always returned.
        return false;
    }
}
