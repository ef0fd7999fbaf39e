/*
 * Builds page-tracking URLs from PageParams plus device values held in static fields. The getters
 * fill those fields lazily from DeviceInfo or the statistics manager and return the cached value
 * afterwards; initParams fills all four. The build methods refresh only the device id, so guid,
 * resolution and isp reach a URL only if initParams or their getters ran earlier; otherwise the
 * empty defaults are sent.
 */
package tv.panda.statistic.rbistatistics.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import tv.panda.statistic.core.ResultCallback;
import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.rbistatistics.common.PageParams;

public class PunchUrlBuilder {
    
    /**
     * Static caches shared by every caller; an empty string means the value has not been fetched
     * yet.
     */
    private static String guid = "";
    private static String deviceId = "";
    private static String resolution = "";
    private static String isp = "";


    public static String buildStartupUrl(Context context, PageParams pageParams){

        getDeviceId(context);
        // Same as buildUrl, with location fixed to "startup".
        return assembleUrl(PageParams.urlHead + PageParams.urlPath, pageParams.uid, guid, pageParams.rid, pageParams.referer, "startup", pageParams.channel, pageParams.plat, pageParams.version, pageParams.network, context.getPackageName());
    }

    public static String buildUrl(Context context, PageParams pageParams, String location){

        getDeviceId(context);
        return assembleUrl(PageParams.urlHead + PageParams.urlPath, pageParams.uid, guid, pageParams.rid, pageParams.referer, location, pageParams.channel, pageParams.plat, pageParams.version, pageParams.network, context.getPackageName());
    }
    
    /**
     * head must already contain the start of the query, because every parameter is appended with a
     * leading "&".
     */
    private static String assembleUrl(String head, int uid, String guid, String rid, String referer, String location, String channel, String plat, String version, String netWorkType, String packageName) {
        String url = "";
        try {
            // An empty rid is sent as "0".
            if (rid.isEmpty()) {
                rid = "0";
            }
            String model = Build.MODEL;
            model = Base64.encodeToString(model.getBytes(), Base64.NO_WRAP);
            // referer and model are Base64 encoded without wrapping, and time_u is Unix time in
            // seconds.
            url = head + "&uid=" + uid + "&guid=" + guid + "&rid=" + rid + "&referer=" + Base64.encodeToString(referer.getBytes(), Base64.NO_WRAP) + "&location=" + location + "&channel=" + DeviceInfo.encodeChannel(channel) + "&plat=" + plat
                    + "&version=" + version + "&model=" + model + "&rs=" + resolution + "&sv=" + Build.VERSION.RELEASE + "&network=" + netWorkType
                    + "&isp=" + isp + "&deviceid=" + deviceId + "&time_u=" + System.currentTimeMillis() / 1000l + "&pdid=" + DeviceInfo.getPdid(guid, packageName);

        } catch (Exception e) {
        }
        // Any exception while assembling, such as from a null rid or referer, leaves url empty, so
        // the caller receives an empty string.
        return url;
    }


    public static String getGuid(Context context) {
        if (TextUtils.isEmpty(guid) || guid.isEmpty()){
            guid = DeviceInfo.getGuid(context);
        }
        return guid;
    }

    public static String getResolution(Context context){
        if (TextUtils.isEmpty(resolution) || resolution.isEmpty()) {
            resolution = DeviceInfo.getResolution(context);
        }
        return resolution;
    }

    public static String getIsp(Context context){
        if (TextUtils.isEmpty(isp) || isp.isEmpty()){
            isp = DeviceInfo.getIsp(context);
        }
        return isp;
    }

    public static void initParams(Context context){
        getResolution(context);
        getIsp(context);
        getGuid(context);
        getDeviceId(context);
    }
    
    public static String getDeviceId(Context context){
        if (TextUtils.isEmpty(deviceId) || deviceId.isEmpty()){
            StatisticsManager.getInstance().setContext(context);
            // When no id is cached, a fingerprint fetch starts, and its callback stores only ids
            // of at most 64 characters.
            StatisticsManager.getInstance().fetchFingerprint(context, new ResultCallback() {
                @Override
                public void onResult(String deviceIdString) {
                    if (deviceIdString.length() <= 64){
                    	PunchUrlBuilder.deviceId = deviceIdString;
                    }
                }
            });
        }
        // This overwrites the cache on every call with the manager's current id, so a value from
        // the callback lasts only until the next call; an id over 64 characters is returned as
        // empty.
        deviceId = StatisticsManager.getInstance().getDeviceId();
        deviceId = deviceId.length() > 64 ? "" : deviceId;
        return deviceId;
    }
}
