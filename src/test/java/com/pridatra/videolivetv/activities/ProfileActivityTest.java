/*
 * Robolectric tests that drive login, the profile screen, logout and account refresh against a
 * StubServer started and stopped through AccountTests. Each test logs in with the login helper,
 * which calls the application's AccountManager and then polls until the "account_user" preferences
 * hold a "user" entry. The first test checks that a second AccountManager rebuilds the login, that
 * the profile views show the name and balances, and that logout clears cookies, sign params and
 * stored login. The other two check that a login cookie from another host, or a failed user-info
 * request, leaves the login in place.
 */
package com.pridatra.videolivetv.activities;

import static com.pridatra.videolivetv.activities.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.account.AccountSession;
import com.pridatra.videolivetv.net.ApiUrls;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import tv.panda.app.api.NetworkHelper;
import tv.panda.network.NetworkHelperImpl;
import tv.panda.network.ServerSetting;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Shared by every test in the class and started only once, so the requests it records build up
     * across tests.
     */
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AccountTests.startStub();
    }

    @AfterClass
    public static void stopStub() {
        AccountTests.stopStub(stub);
    }

    /** Logs in as the login screen does and waits until the user is loaded */
    static void login(String account, String password) throws Exception {
        // Polling for the stored user, rather than trusting the return of login, lets callers go
        // on only once the user has been saved; waitFor asserts if it never appears.
        final Application app = RuntimeEnvironment.getApplication();
        LiveTVApplication.getAccountManager().login(account, password, "");
        waitFor(() -> app.getSharedPreferences("account_user", 0).contains("user"));
    }

    @Test
    public void loginSurvivesARestartProfileShowsTheUserAndLogoutClearsTheState() throws Exception {
        login("tvfan", "panda123");
        Application app = RuntimeEnvironment.getApplication();
        // Checked through a newly built NetworkHelperImpl, so the SESSION cookie has to be visible
        // beyond the object that received it.
        assertTrue(new NetworkHelperImpl(app).getCookies().toString().contains("SESSION="));
        // A second AccountManager acts like an app restart: it must rebuild the logged-in state,
        // nickname and token rid from what the first one stored.
        AccountManager restarted = new AccountManager(app, LiveTVApplication.getInstance());
        assertTrue(restarted.isLoggedIn());
        assertEquals("电视迷", restarted.getUserInfo().nickName);
        assertEquals(50001, AccountSession.getTokenInfo().rid);

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        final ProfileActivity activity = controller.get();
        assertEquals("电视迷", ((TextView) activity.findViewById(R.id.tv_profile_name)).getText().toString());
        final TextView maobi = (TextView) activity.findViewById(R.id.tv_profile_maobi);
        // The maobi text is polled while the name is asserted at once, because the balance text
        // can arrive after setup returns.
        waitFor(() -> maobi.getText().toString().equals("猫币：300"));
        assertEquals("竹子：1200", ((TextView) activity.findViewById(R.id.tv_profile_bamboos)).getText().toString());

        // Logout must finish the activity and clear state everywhere: the live manager, a newly
        // built manager, the cookies and the signed params.
        activity.findViewById(R.id.btn_logout).performClick();
        waitFor(() -> activity.isFinishing());
        AccountManager account = LiveTVApplication.getAccountManager();
        assertFalse(account.isLoggedIn());
        assertTrue(account.getCookies().isEmpty());
        assertEquals("", AccountSession.getSignParams());
        assertFalse(new AccountManager(app, LiveTVApplication.getInstance()).isLoggedIn());
        // The first /logout request the stub saw must still carry SESSION, so the cookie is
        // cleared only after the logout request has been sent.
        assertTrue(stub.received("/logout").get(0).cookies.containsKey("SESSION"));
        controller.destroy();
    }

    @Test
    public void aSessionCookieFromAnotherHostKeepsThisHostsLogin() throws Exception {
        login("tvfan", "panda123");
        NetworkHelper helper = LiveTVApplication.getInstance().getNetworkHelper();
        // The same stub is reached under a different host name, which puts a SESSION cookie for a
        // second host into the cookie jar.
        String otherHost = stub.url().replace("127.0.0.1", "localhost");
        assertTrue(helper.getText(otherHost + "/ajax_login?account=tvfan&password=panda123", new StringBuffer()));
        StringBuffer out = new StringBuffer();
        helper.getText(ApiUrls.getMyBamboosUrl(), out);
        // errno 0 on the bamboo request to the original host shows that the other host's cookie
        // did not replace this host's login.
        assertEquals(0, new JSONObject(out.toString()).getInt("errno"));
    }

    @Test
    public void aRefreshWhoseUserInfoRequestFailsKeepsTheLogin() throws Exception {
        login("tvfan", "panda123");
        AccountManager account = LiveTVApplication.getAccountManager();
        // Baseline from AccountTests.props; the second refresh is detected below by waiting for
        // this count to grow by one.
        int props = AccountTests.props(stub);
        // A separate server answers /ajax_get_myinfo with status 500, and the server property is
        // pointed at it so that the first refresh's user-info request fails.
        StubServer failing = new StubServer().on("/ajax_get_myinfo", request -> {
            request.status = 500;
            return StubServer.error(500, "");
        }).start();
        System.setProperty(ServerSetting.PROPERTY, failing.url());
        account.refreshAccount();
        // The property is restored only after the failing server has seen its one request;
        // switching back earlier could send that request to the working stub.
        waitFor(() -> failing.received("/ajax_get_myinfo").size() == 1);
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        failing.stop();

        // The second refresh goes to the working stub, and the account must still be logged in
        // after the failed one.
        account.refreshAccount();
        AccountTests.waitForProps(stub, props + 1);
        assertTrue(account.isLoggedIn());
    }
}
