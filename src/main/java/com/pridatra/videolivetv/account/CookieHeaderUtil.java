package com.pridatra.videolivetv.account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.l;

/**
 * Cookie头部序列化
 * 
 */
public class CookieHeaderUtil {

    public static String cookieHeaderName = "Cookie";

    public static String joinCookies(List<l> cookies) {
        String joinCookies = "";
        if (cookies != null && cookies.size() > 0) {
            StringBuilder joinedCookiesSb = new StringBuilder();
            for (l cookie : cookies) {
                if (joinedCookiesSb.length() > 0) {
                	joinedCookiesSb.append(";");
                }
                joinedCookiesSb.append(cookie.a()).append("=").append(cookie.b());
            }
            joinCookies = joinedCookiesSb.toString();
        }
        return joinCookies;
    }

    public static Map<String, String> toCookieHeaderMap(List<l> cookies) {
        Map<String, String> headerMap = new HashMap<String,String>();
        String joinedCookies = joinCookies(cookies);
        if (!joinedCookies.isEmpty()) {
            headerMap.put(cookieHeaderName, joinedCookies);
        }
        return headerMap;
    }
}
