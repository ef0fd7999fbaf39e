// Stand-in for the Shumei SDK's wifi/network collector (com.ishumei.d.h): values from this device's WifiManager and ConnectivityManager.
package com.ishumei.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.ishumei.b.d_2;

import java.util.ArrayList;
import java.util.List;

public class h {
    private static final h instance = new h();

    public static h a() {
        return instance;
    }

    private WifiInfo wifi() {
        try {
            WifiManager manager = (WifiManager) d_2.a.getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** aps: scanned access points, "ssid,bssid,level" */
    public List<String> f() {
        List<String> aps = new ArrayList<>();
        try {
            WifiManager manager = (WifiManager) d_2.a.getSystemService(Context.WIFI_SERVICE);
            for (ScanResult result : manager.getScanResults()) {
                aps.add(result.SSID + "," + result.BSSID + "," + result.level);
            }
        } catch (Exception e) {
        }
        return aps;
    }

    /** ssid */
    public String b() {
        WifiInfo info = wifi();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /** bssid */
    public String c() {
        WifiInfo info = wifi();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** wifi ip */
    public String e() {
        WifiInfo info = wifi();
        return info == null ? "" : Formatter.formatIpAddress(info.getIpAddress());
    }

    /** network type */
    public String h() {
        try {
            ConnectivityManager manager = (ConnectivityManager) d_2.a.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
