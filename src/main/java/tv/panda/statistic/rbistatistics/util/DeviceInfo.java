/*
 * Collects device and app fields for statistics events from settings, package metadata and system
 * services. Most getters turn a null or a caught failure into "", and getNetworkType gives "NO"
 * instead. hash (MD5 as lowercase hex) backs getPdid. The two encoders prepare the channel and
 * URLs for transport.
 */
package tv.panda.statistic.rbistatistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 打点用的设备与应用信息
 */
public class DeviceInfo {

    /** 设备标识（ANDROID_ID） */
    public static String getGuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Hashes the ID joined with the package name. For example, guid "abc" and package "p" hash
     * "abc|p", so an empty guid still yields a 32-character value.
     */
    public static String getPdid(String guid, String packageName) {
        return hash(guid + "|" + packageName);
    }

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The context is ignored; the result is always "android".
     */
    public static String getPlatform(Context context) {
        return "android";
    }

    /** 渠道（meta-data UMENG_CHANNEL） */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeChannel(String channel) {
        // Null or empty gives ""; otherwise Uri.encode percent-encodes reserved and non-ASCII
        // characters.
        return TextUtils.isEmpty(channel) ? "" : Uri.encode(channel);
    }

    public static String encodeUrl(String url) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one
        // line. A null url throws.
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** 运营商 */
    public static String getIsp(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String isp = manager.getNetworkOperatorName();
            return isp == null ? "" : isp;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives "NO" when there is no manager, no active network or no connection. Otherwise it
        // gives the type name, such as "WIFI" or "MOBILE".
        return info == null || !info.isConnected() ? "NO" : info.getTypeName();
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size in the current orientation, for example "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** md5 十六进制 */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking turns the signed byte into 0–255, so -1 prints as "ff" and every byte
                // takes exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
