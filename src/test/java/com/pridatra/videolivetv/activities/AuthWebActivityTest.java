/*
 * Tests AuthWebActivity against the stub server. Each test starts the activity with OAuth extras
 * and calls the methods of the object the web view registered as pandaClient, as the page's script
 * would. The first test logs in over HttpURLConnection to get a session cookie and a token, and
 * passes the token to onLogin. It then checks that the token is saved and that the account manager
 * loads the user and holds the cookie. The second test checks the result of onOauthComplete, and
 * the toast and error view that follow onOauthErr.
 */
package com.pridatra.videolivetv.activities;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountSession;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthWebActivityTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() {
        AccountTests.stopStub(stub);
    }

    private static AuthWebActivity start() {
        // These extras appear in the authorize URL asserted below, with _plat=tv added between
        // them.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("client_id", "app1")
                .putExtra("redirect_uri", "cb").putExtra("response_type", "code").putExtra("state", "s1");
        return Robolectric.buildActivity(AuthWebActivity.class, intent).setup().get();
    }

    /** The bridge object the page's script calls */
    private static AuthWebActivity pandaClient(Activity activity) {
        // The registered bridge object is cast to AuthWebActivity.
        return (AuthWebActivity) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("pandaClient");
    }

    @Test
    public void loadsTheAuthorizePageAndOnLoginSavesTheTokenAndLoadsTheUser() throws Exception {
        AuthWebActivity activity = start();
        assertEquals(stub.url() + "/oauth/authorize?client_id=app1&redirect_uri=cb&_plat=tv&response_type=code&state=s1",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // the page's script logs in: the web view keeps the session cookie, the script hands the token to the app
        HttpURLConnection login = (HttpURLConnection) new URL(stub.url() + "/ajax_login?account=tvfan&password=panda123").openConnection();
        // Keeps only name=value and drops attributes such as Path.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // Puts the session cookie in the web view's cookie store, where a login made in the page
        // would leave it.
        CookieManager.getInstance().setCookie(stub.url(), cookie);
        HttpURLConnection token = (HttpURLConnection) new URL(stub.url() + "/ajax_get_token").openConnection();
        token.setRequestProperty("Cookie", cookie);
        // The \A delimiter makes the Scanner return the whole response as one token.
        String value = new JSONObject(new Scanner(token.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("data").getString("token");
        // The bridge reports success to the script as the string "true".
        assertEquals("true", pandaClient(activity).onLogin(value));

        // The user is loaded in the background, so the test polls until the stub's nickname
        // arrives.
        waitFor(() -> "电视迷".equals(LiveTVApplication.getAccountManager().getUserInfo().nickName));
        assertEquals(value, AccountSession.getTokenInfo().token);
        assertTrue(LiveTVApplication.getAccountManager().getCookies().toString().contains(cookie));
    }

    @Test
    public void oauthCompleteReturnsCodeAndStateAndOauthErrShowsTheError() throws Exception {
        ProfileActivityTest.login("tvfan", "panda123");
        AuthWebActivity activity = start();
        // After a login, starting the activity is expected to leave a SESSION cookie for the
        // stub's host in CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("SESSION="));
        pandaClient(activity).onOauthComplete("c0de", "s1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("c0de", shadowOf(activity).getResultIntent().getStringExtra("code"));
        assertEquals("s1", shadowOf(activity).getResultIntent().getStringExtra("state"));

        activity = start();
        pandaClient(activity).onOauthErr("invalid_client", "unknown client");
        // A condition that is already true drains the main looper once, so the posted toast and
        // view changes run.
        waitFor(() -> true);
        // The toast text is the error code, a colon and a space, then the description.
        assertEquals("invalid_client: unknown client", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
    }
}
