/*
 * Reports room and page visits by building URLs and requesting them through the shared statistics
 * client, repeating every two minutes. report sets PageParams.urlHead and, on the first call only,
 * starts a background task that sends the startup URL. Every send that reaches the request calls
 * scheduleNextSend, which posts message 272 after 120000 ms. Its handler starts sendPageAsync, so
 * one request leads to the next. The chain ends when the context has been collected or the device
 * id is empty. addCommonParams stores parameters in dataMap and copies selected ones into
 * pageInfo.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.rbistatistics.Statistics;
import tv.panda.statistic.rbistatistics.common.AsyncTaskBase;
import tv.panda.statistic.rbistatistics.common.PageParams;
import tv.panda.statistic.rbistatistics.util.PunchUrlBuilder;

public class PageSender extends SenderBase implements Reporter {
    private static PageSender instance = new PageSender();
    private static boolean isInit = false;
    private AsyncTaskBase<Void, Void, Void> asyncTask;
    private PageParams pageInfo;
    private Handler handler = null;


    public static PageSender getInstance() {
        return instance;
    }

    /**
     * The Handler is built on the thread that first loads the class, because the static instance
     * is created then. That thread needs a Looper.
     */
    public PageSender() {
        pageInfo = new PageParams();
        initHandler();
    }

    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 272: 定时发送页面数据
                    case 272:
                        sendPageAsync();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    protected void doSend(Map data) {
        // This doSend sends nothing, so the super.report call in report has no effect, and an
        // inherited flush clears dataMap without sending it.
        if (contextRef != null && contextRef.get() != null) {
        }
    }

    @Override
    public void report(Map data) {
        super.report(data);

        String head = (String) data.get("NEWHEAD");
        // A missing or empty NEWHEAD falls back to the default. urlHead is static, so the value is
        // shared by every PageParams.
        head = TextUtils.isEmpty(head) ? "https://dd.example/" : head;
        PageParams.urlHead = head;

        // asyncTask is kept once it is created, so only the first report sends the startup URL.
        // Later reports only update urlHead.
        if (asyncTask == null) {
            asyncTask = new AsyncTaskBase<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    sendRoomInfo();
                    return null;
                }

            };
            asyncTask.executeTask();
        }
    }

    /**
     * Each call starts its own task, and each successful send schedules one more. An extra call
     * from elsewhere therefore starts a second, independent chain.
     */
    public void sendPageAsync() {
        new AsyncTaskBase<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sendPageData();
                return null;
            }

        }.executeTask();
    }

    private void sendPageData() {
        if (contextRef != null && contextRef.get() != null) {
            pageInfo.deviceId = PunchUrlBuilder.getDeviceId(contextRef.get());
            if (!pageInfo.deviceId.isEmpty()) {
                String defaultTag;
                // Example: roomId "" with no tag set gives "page". A null roomId also counts as
                // non-empty here and gives "room". A non-empty Statistics tag overrides both.
                if (!"".equals(pageInfo.roomId)) {
                    defaultTag = "room";
                } else {
                    defaultTag = "page";
                }

                if (!TextUtils.isEmpty(Statistics.getTag())) {
                    defaultTag = Statistics.getTag();
                }

                String url = PunchUrlBuilder.buildUrl(contextRef.get(), pageInfo, defaultTag);

                StatisticsManager.getInstance().getClient().request(url, null);
                scheduleNextSend();
            }
        }
    }

    private void sendRoomInfo() {
        if (contextRef != null && contextRef.get() != null) {
            pageInfo.deviceId = PunchUrlBuilder.getDeviceId(contextRef.get());
            if (!pageInfo.deviceId.isEmpty()) {
                String url = PunchUrlBuilder.buildStartupUrl(contextRef.get(), pageInfo);
                StatisticsManager.getInstance().getClient().request(url, null);
                scheduleNextSend();
            }
        }
    }

    /**
     * 120000 ms is two minutes. Each successful send posts exactly one follow-up message.
     */
    private void scheduleNextSend() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 272;
            handler.sendMessageDelayed(msg, 120000L);
        }
    }


    @Override
    public void start(Context context, int delay) {
    }

    @Override
    public void init(Context context, String uid) {
        // Unlike the other senders, init leaves the shared uid alone. pageInfo.uid comes only from
        // addCommonParams.
        contextRef = new WeakReference<>(context);
        PunchUrlBuilder.initParams(context);
    }

    @Override
    public void addCommonParams(Map params) {
        dataMap.putAll(params);
        // A missing uid gives 0. A present uid must be an Integer, or this cast throws
        // ClassCastException. The String fields become null when their keys are absent.
        pageInfo.uid = dataMap.get("uid") == null ? 0 : (Integer) dataMap.get("uid");
        pageInfo.version = (String) dataMap.get("version");
        pageInfo.plat = (String) dataMap.get("platform");
        pageInfo.channel = (String) dataMap.get("channel");
        pageInfo.network = (String) dataMap.get("network");
    }
}
