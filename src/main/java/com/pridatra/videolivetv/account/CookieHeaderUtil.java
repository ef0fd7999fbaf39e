/*
 * Turns OkHttp cookies into a single Cookie request header. joinCookies produces "name=value"
 * pairs joined by ";", and toCookieHeaderMap wraps that string in a header map ready to attach to
 * a request.
 */
package com.pridatra.videolivetv.account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Cookie头部序列化
 * 
 */
public class CookieHeaderUtil {

    public static String cookieHeaderName = "Cookie";

    /**
     * Example: cookies a=1 and b=2 give "a=1;b=2", with no space after the separator and no
     * domain, path or expiry attributes; a null or empty list gives "".
     */
    public static String joinCookies(List<Cookie> cookies) {
        String joinCookies = "";
        if (cookies != null && cookies.size() > 0) {
            StringBuilder joinedCookiesSb = new StringBuilder();
            for (Cookie cookie : cookies) {
                if (joinedCookiesSb.length() > 0) {
                	joinedCookiesSb.append(";");
                }
                joinedCookiesSb.append(cookie.name()).append("=").append(cookie.value());
            }
            joinCookies = joinedCookiesSb.toString();
        }
        return joinCookies;
    }

    public static Map<String, String> toCookieHeaderMap(List<Cookie> cookies) {
        Map<String, String> headerMap = new HashMap<String,String>();
        String joinedCookies = joinCookies(cookies);
        // With no cookies the map comes back empty rather than holding an empty Cookie header.
        if (!joinedCookies.isEmpty()) {
            headerMap.put(cookieHeaderName, joinedCookies);
        }
        return headerMap;
    }
}
