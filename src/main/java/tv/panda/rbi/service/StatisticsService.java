/*
 * Turns a map of parameters into a query string, appends it to a URL and sends it through a
 * Collector whose callback ignores the outcome. onCreate builds the Collector once per service
 * instance. onStartCommand reads the type, URL and map from each intent, and only types 1 and 4
 * lead to a send. START_NOT_STICKY means the system does not recreate the service just to resume
 * after it is killed.
 */
package tv.panda.rbi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;

import tv.panda.rbi.RbiClient;
import tv.panda.rbi.encoding.DataEncoder;
import tv.panda.rbi.net.CollectCallback;
import tv.panda.rbi.net.Collector;

/**
 * 数据采集服务
 */
public class StatisticsService extends Service {

    private Collector collector;

    public StatisticsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        if (collector == null) {
            collector = new Collector(RbiClient.getInstance().getHttpClient(), new CollectCallback() {
                @Override
                public boolean onComplete(boolean success, String data, String msg) {
                    return false;
                }
            });
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing type defaults to 1, so intents without it still send.
        int reqType = intent.getIntExtra("service_type", 1);
        switch (reqType) {
            case 1:
            case 4:
                HashMap<String, String> args = (HashMap<String, String>) intent.getSerializableExtra("service_data");
                String url = intent.getStringExtra("service_url");
                sendData(url, args);
                break;
            default:
                break;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * 采集GET数据
     */
    private void sendData(String url, HashMap<String, String> args) {
        String param = DataEncoder.encode(args);
        if (!TextUtils.isEmpty(url) && url.length() > 0) {
            // Checks the last character and adds "&" when it is missing, so the encoded params
            // join the existing query. Example: "a?x=1" becomes "a?x=1&k=v".
            String endChar = url.substring(url.length() - 1, url.length());
            if (!endChar.equals("&")) {
                url += "&";
            }
            url += param;
            // The encoded data travels in the URL; the second argument is empty.
            collector.send(url, "");
        }
    }
}
