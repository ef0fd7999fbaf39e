/*
 * Pure string rewrite that reads the system property on each call, so setting or clearing it takes
 * effect for the next URL.
 */
package tv.panda.network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器地址设置：系统属性 videolivetv.server 不为空时，所有 *.example 主机的请求改发到该服务器（路径与参数不变）
 */
public class ServerSetting {

    public static final String PROPERTY = "videolivetv.server";

    private static final Pattern HOST = Pattern.compile("https?://[^/?#]+\\.example(?=[/?#]|$)");

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        Matcher matcher = HOST.matcher(url);
        return matcher.lookingAt() ? server + url.substring(matcher.end()) : url;
    }
}
