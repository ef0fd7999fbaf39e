/*
 * Reports danmu connection events to the statistics service. Each report call gathers the given
 * ids and error fields with the current network type, the last video status and the platform, and
 * sends them on statistics channel 4. The video status is whatever updateVideoStatus last set,
 * starting at "0".
 */
package com.pridatra.videolivetv.danmu.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridatra.videolivetv.utils.DeviceInfo;
import com.pridatra.videolivetv.utils.NetworkUtil;

import java.util.HashMap;

import tv.panda.dm.logic.export.IDMReport;
import tv.panda.statistic.rbistatistics.Statistics;

public class NetworkStatusReporter implements IDMReport {

    private Context context;
    /**
     * Shared between updateVideoStatus and report; the newest value is attached to every later
     * report.
     */
    String videoStatus = "0";
    public NetworkStatusReporter(Context ctx) {
        context = ctx;
    }

    @Override
    public void report(String rid, String uid, String ip, String st, String retry, String reason , String err) {
        // Keys are the field names the statistics side receives; for example, reason is sent as
        // cause and err as errcode.
        HashMap data = new HashMap<>();
        data.put("rid", rid);
        data.put("ip", ip);
        data.put("st", st);
        data.put("network", getNetworkType(context));
        data.put("uid", uid);
        data.put("retry",retry);
        data.put("videost", videoStatus);
        data.put("cause", reason);
        data.put("errcode" , err);
        data.put("plat", DeviceInfo.getPlatform());
        Statistics.selectChannel(4).send(data);

    }

    @Override
    public void updateVideoStatus(String status) {
        videoStatus = status;
    }

    /**
     * 获取当前网络连接类型
     */
    public String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Stays "UNKNOWN" when there is no active network, when it is not available, and for any
        // NetworkUtil type not listed below.
        String str = "UNKNOWN";
        if (info != null && info.isAvailable()) {
            NetworkUtil.NetworkType type = NetworkUtil.typeOf(info);
            if (type == NetworkUtil.NetworkType.NET_NO) {
                str = "NO";
            } else if (type == NetworkUtil.NetworkType.NET_WIFI) {
                str = "WIFI";
            } else if (type == NetworkUtil.NetworkType.NET_2G) {
                str = "2G";
            } else if (type == NetworkUtil.NetworkType.NET_3G) {
                str = "3G";
            } else if (type == NetworkUtil.NetworkType.NET_4G) {
                str = "4G";
            } else if (type == NetworkUtil.NetworkType.NET_UNKNOWN) {
                str = "UNKNOWN";
            }
        }
        return str;
    }
}
