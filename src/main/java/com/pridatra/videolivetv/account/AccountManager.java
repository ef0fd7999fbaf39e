/*
 * Keeps the signed-in account: password or SMS login, QR-code login, cookie import from a web
 * login, profile and balance fetches, and logout. Each network step runs as a task on one
 * single-thread executor, so requests go out one at a time in the order they were queued, and
 * those tasks are where userInfo, the session token and signedOut change. Results reach the UI
 * only as EventBus posts. loadUserInfo is the shared step: the login paths end in it, it persists
 * the profile JSON that the constructor restores on the next start, and refreshAccount uses its
 * signedOut flag to decide whether to wipe local state.
 */
package com.pridatra.videolivetv.account;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.pridatra.videolivetv.event.CountEvent;
import com.pridatra.videolivetv.event.RefreshEvent;
import com.pridatra.videolivetv.event.ResultEvent;
import com.pridatra.videolivetv.event.StringEvent;
import com.pridatra.videolivetv.event.TitleEvent;
import com.pridatra.videolivetv.net.ApiUrls;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import tv.panda.app.AppComponent;
import tv.panda.app.api.NetworkHelper;
import tv.panda.app.model.UserInfo;
import tv.panda.network.NetworkHelperImpl;
import tv.panda.network.ServerSetting;
import tv.panda.statistic.core.StatisticsManager;

/**
 * 账号：登录（密码/短信、二维码、网页 token）、用户信息与余额、退出。结果通过 EventBus 通知：
 * ResultEvent 登录结果（0 成功，-3 需要短信验证码），CountEvent 二维码登录（1 成功，3 过期），
 * RefreshEvent 未登录或已退出，TitleEvent 猫币余额，StringEvent 竹子数量
 */
public class AccountManager {
    /**
     * One worker thread: tasks never overlap, and a task queued later sees the state left by
     * earlier ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Application application;
    private final NetworkHelper networkHelper;
    private final AccountSession tokenManager = new AccountSession();
    private final UserInfo userInfo = new UserInfo();
    /**
     * Set by loadUserInfo: true only when the server answered with a nonzero errno, not when the
     * request itself failed.
     */
    private boolean signedOut;

    public AccountManager(Application application, AppComponent host) {
        this.application = application;
        this.networkHelper = host.getNetworkHelper();
        // Restores the cached profile so isLoggedIn can already be true at startup before any
        // request; an empty stored string leaves userInfo untouched.
        AccountSession.load(application);
        String saved = application.getSharedPreferences("account_user", 0).getString("user", "");
        if (!TextUtils.isEmpty(saved)) {
            userInfo.parseUserData(saved);
        }
    }

    public boolean isLoggedIn() {
        // Login is judged only from the cached rid, with no network check.
        return userInfo.rid > 0;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AccountSession getTokenManager() {
        return tokenManager;
    }

    public List<Cookie> getCookies() {
        // Requires the host's NetworkHelper to be a NetworkHelperImpl; any other implementation
        // throws ClassCastException here and in updateCookie and clearLoginState.
        return ((NetworkHelperImpl) networkHelper).getCookies();
    }

    /**
     * 网页登录后的 Cookie（"name=value; name2=value2"）存入网络请求
     */
    public void updateCookie(String cookieHeader) {
        HttpUrl url = HttpUrl.parse(ServerSetting.apply("https://u.livestream.example/"));
        List<Cookie> cookies = new ArrayList<>();
        // Each ';'-separated pair is trimmed and parsed against the same URL, and pairs
        // Cookie.parse rejects are dropped. Example: "a=1; b=2" yields two cookies, while an empty
        // header yields none.
        for (String pair : cookieHeader.split(";")) {
            Cookie cookie = Cookie.parse(url, pair.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        ((NetworkHelperImpl) networkHelper).saveFromResponse(url, cookies);
    }

    public void login(final String account, final String password, final String smsCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The same random sequence goes into the login URL and into parseLoginResponse, so
                // the response is checked against this request.
                String authSeq = ApiUrls.randomId();
                String guid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                StringBuffer out = new StringBuffer();
                if (!networkHelper.getText(ApiUrls.getLoginUrl(account, password, authSeq, smsCode, guid,
                        StatisticsManager.getInstance().getDeviceId()), out)) {
                    // A request failure is reported as -1 with no message.
                    EventBus.getDefault().post(new ResultEvent(-1, ""));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(out.toString());
                    int errno = json.optInt("errno", -1);
                    StringBuilder message = new StringBuilder();
                    // A nonzero errno is passed through as the result code, for example -3 asking
                    // for an SMS code. An errno of 0 with a response that parseLoginResponse
                    // rejects becomes -1. Both carry the server's errmsg.
                    if (errno != 0 || userInfo.parseLoginResponse(out.toString(), authSeq, message) != 0) {
                        EventBus.getDefault().post(new ResultEvent(errno != 0 ? errno : -1, json.optString("errmsg")));
                        return;
                    }
                    // Token and profile are fetched before success is posted, so listeners
                    // reacting to it read the refreshed userInfo when that fetch worked; success
                    // is posted either way.
                    onLoggedIn();
                    EventBus.getDefault().post(new ResultEvent(0, ""));
                } catch (Exception e) {
                    EventBus.getDefault().post(new ResultEvent(-1, ""));
                }
            }
        });
    }

    public void sendVerifyCode(final String mobile) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The response is discarded and no event is posted.
                networkHelper.getText(ApiUrls.getSendSmsUrl(mobile, "login"), new StringBuffer());
            }
        });
    }

    /**
     * 用二维码登录：已确认则登录成功（CountEvent 1），过期则 CountEvent 3，未扫码不通知
     */
    public void loginByQRCode(final String code) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer out = new StringBuffer();
                // A failed request posts nothing.
                if (!networkHelper.getText(ApiUrls.getQrLoginUrl(code), out)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(out.toString());
                    JSONObject data = json.optJSONObject("data");
                    // Counts as confirmed only when errno is 0 and data carries a positive rid,
                    // while "expired" is read from the top-level status. Any other answer posts
                    // nothing.
                    if (json.optInt("errno", -1) == 0 && data != null && data.optInt("rid") > 0) {
                        onLoggedIn();
                        EventBus.getDefault().post(new CountEvent(1));
                    } else if ("expired".equals(json.optString("status"))) {
                        EventBus.getDefault().post(new CountEvent(3));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refetches the profile with the cookies already stored and posts ResultEvent 0 only when it
     * loads; a failure posts nothing.
     */
    public void onLoginSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (loadUserInfo()) {
                    EventBus.getDefault().post(new ResultEvent(0, ""));
                }
            }
        });
    }

    public void refreshLoginState() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued rather than run directly, so it answers after any task already waiting;
                // it uses the cached rid and makes no request.
                EventBus.getDefault().post(isLoggedIn() ? new CountEvent(1) : new RefreshEvent());
            }
        });
    }

    public void requestUserInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadUserInfo();
            }
        });
    }

    public void requestUserProps() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadUserProps();
            }
        });
    }

    /**
     * 刷新账号：仍登录则发出余额（TitleEvent/StringEvent），否则 RefreshEvent
     */
    public void refreshAccount() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A network or parse failure leaves signedOut false and posts nothing. Only a
                // server reply with a nonzero errno clears local state and posts RefreshEvent.
                if (loadUserInfo()) {
                    loadUserProps();
                } else if (signedOut) {
                    clearLoginState();
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }
        });
    }

    public void ping() {
        // Skips all requests when no rid is cached.
        if (isLoggedIn()) {
            refreshAccount();
        }
    }

    public void logout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The server result is ignored: local state is cleared and RefreshEvent posted
                // even if the logout request fails.
                networkHelper.getText(ApiUrls.getLogoutUrl(), new StringBuffer());
                clearLoginState();
                EventBus.getDefault().post(new RefreshEvent());
            }
        });
    }

    private void onLoggedIn() {
        StringBuffer token = new StringBuffer();
        // The token is saved only when its request succeeds; the profile is fetched either way.
        if (networkHelper.getText(ApiUrls.getTokenUrl(), token)) {
            tokenManager.saveToken(token.toString());
        }
        loadUserInfo();
    }

    private boolean loadUserInfo() {
        // Reset first so that a failed request cannot leave an earlier true value for
        // refreshAccount.
        signedOut = false;
        StringBuffer out = new StringBuffer();
        if (!networkHelper.getText(ApiUrls.getMyInfoUrl(ApiUrls.randomId()), out)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(out.toString());
            JSONObject data = json.optJSONObject("data");
            signedOut = json.optInt("errno", -1) != 0;
            if (signedOut || data == null || userInfo.parseUserData(data.toString()) != 0) {
                return false;
            }
            // Stores the same data JSON the constructor reads back, so the next start restores
            // this profile.
            application.getSharedPreferences("account_user", 0).edit().putString("user", data.toString()).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadUserProps() {
        StringBuffer bamboos = new StringBuffer();
        // The two requests are independent: each posts its event only when its own request
        // succeeds.
        if (networkHelper.getText(ApiUrls.getMyBamboosUrl(), bamboos)) {
            EventBus.getDefault().post(new StringEvent(readData(bamboos.toString(), "bamboos")));
        }
        StringBuffer money = new StringBuffer();
        // Uses whatever rid userInfo currently holds, normally the one set by loadUserInfo.
        if (networkHelper.getText(ApiUrls.getGetMoneyUrl(String.valueOf(userInfo.rid), ApiUrls.randomId(), ""), money)) {
            EventBus.getDefault().post(new TitleEvent(readData(money.toString(), "maobi")));
        }
    }

    private static String readData(String response, String key) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // Accepts both shapes. With key "bamboos", {"data":{"bamboos":"12"}} gives "12" and
            // {"data":"12"} also gives "12". A missing key gives "", and unparsable text gives ""
            // through the catch.
            return data != null ? data.optString(key) : json.optString("data");
        } catch (Exception e) {
            return "";
        }
    }

    private void clearLoginState() {
        userInfo.reset();
        tokenManager.clear();
        ((NetworkHelperImpl) networkHelper).clearCookies();
        // Clears the whole account_user file, dropping the cached profile the constructor would
        // restore.
        application.getSharedPreferences("account_user", 0).edit().clear().apply();
    }
}
