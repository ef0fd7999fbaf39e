/*
 * Keeps the login token in one static TokenInfo, so every caller sees the same token. load fills
 * it from the private account_token preferences, and saveToken and clear replace it. load must run
 * before saveToken or clear, because both write through the preferences object that load sets.
 * getSignParams turns the stored time and token into the query suffix used for signing.
 */
package com.pridatra.videolivetv.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tv.panda.app.model.TokenInfo;

/**
 * 登录令牌：保存 token（rid、time、token），签名请求与弹幕连接从这里取
 */
public class AccountSession {
    private static TokenInfo tokenInfo = new TokenInfo();
    private static SharedPreferences preferences;

    static void load(Context context) {
        preferences = context.getSharedPreferences("account_token", Context.MODE_PRIVATE);
        tokenInfo = new TokenInfo();
        tokenInfo.rid = preferences.getInt("rid", 0);
        tokenInfo.time = preferences.getString("time", "");
        tokenInfo.token = preferences.getString("token", "");
    }

    public static TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Returns an empty string when no token is held, so nothing is appended without one; time 100
     * and token abc give pt_time=100&pt_sign=abc.
     */
    public static String getSignParams() {
        if (TextUtils.isEmpty(tokenInfo.token)) {
            return "";
        }
        return "pt_time=" + tokenInfo.time + "&pt_sign=" + tokenInfo.token;
    }

    /**
     * 保存 /ajax_get_token 的应答，或网页登录给出的 token 本身；返回 0 表示成功
     */
    public int saveToken(String token) {
        TokenInfo info = new TokenInfo();
        try {
            // A non-zero parse result rejects the input and leaves the stored token as it was.
            if (info.parse(new StringBuffer(token)) != 0) {
                return -1;
            }
        } catch (Exception e) {
            // When parsing throws, the raw string itself is kept as the token, stamped with the
            // current Unix time in seconds; only an empty string is rejected here.
            if (TextUtils.isEmpty(token)) {
                return -1;
            }
            info.token = token;
            info.time = String.valueOf(System.currentTimeMillis() / 1000);
        }
        tokenInfo = info;
        preferences.edit().putInt("rid", info.rid).putString("time", info.time).putString("token", info.token).apply();
        return 0;
    }

    void clear() {
        tokenInfo = new TokenInfo();
        preferences.edit().clear().apply();
    }
}
