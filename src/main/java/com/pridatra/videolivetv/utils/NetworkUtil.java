/*
 * Checks whether a network is connected and maps a NetworkInfo to a coarse NetworkType.
 */
package com.pridatra.videolivetv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    public enum NetworkType {
        NET_NO, NET_WIFI, NET_2G, NET_3G, NET_4G, NET_UNKNOWN
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static NetworkType typeOf(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            // A missing or disconnected NetworkInfo gives NET_NO.
            return NetworkType.NET_NO;
        }
        // Ethernet is reported as NET_WIFI, so the two cannot be told apart from the result.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NET_WIFI;
        }
        // Other networks are sorted by subtype: GPRS, EDGE and CDMA count as 2G, UMTS, HSDPA and
        // EVDO_0 as 3G, and LTE as 4G; any other subtype, such as HSPA+, gives NET_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkType.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NET_4G;
            default:
                return NetworkType.NET_UNKNOWN;
        }
    }
}
