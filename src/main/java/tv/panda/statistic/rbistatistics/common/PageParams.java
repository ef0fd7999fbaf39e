/*
 * Holds one page tracking event: a base URL and path shared by every instance, plus per-event
 * fields.
 */
package tv.panda.statistic.rbistatistics.common;

/**
 * 页面打点参数
 */
public class PageParams {
    public static String urlHead = "https://dd.example/";
    public static String urlPath = "page_punch.gif?event=page";
    public int uid;
    public String version;
    public String plat;
    public String channel;
    public String network;
    /**
     * These string fields start empty rather than null.
     */
    public String rid = "";
    public String referer = "";
    public String roomId = "";
    public String deviceId = "";
}
