/*
 * Runs the home screen against a stub backend whose update entry holds a configurable latest
 * version. It checks the update popup, the ignore-for-today choice and a download that fails its
 * MD5 check. Each test sets the version before starting the activity. Reset destroys every
 * activity started, puts the version back to 1.0.0.0001 and clears the stub's recorded requests,
 * so request counts start from zero in each test.
 */
package com.pridatra.videolivetv.update;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class UpdateManager2Test {
    private static StubServer server;
    /**
     * Every activity a test builds, kept so reset can destroy them all.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    @After
    public void reset() {
        for (ActivityController<MainActivity> home : started) {
            home.pause().stop().destroy();
        }
        ControlerServer.clearInstance();
        // 1.0.0.0001 is the version the app reports in its check request, so this default offers
        // no update.
        setLatest("1.0.0.0001");
        server.received.clear();
    }

    private static void setLatest(String version) {
        server.data.getAsJsonObject("update").addProperty("version", version);
    }

    /** Starts the home screen, which asks for an update at start (the guide it opens on a first launch is dropped) */
    private void startAndCheck() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        shadowOf(LiveTVApplication.getInstance()).clearNextStartedActivities();
    }

    /**
     * Polls up to 100 rounds of about 50 ms, idling the main looper before each check. It returns
     * false on timeout instead of failing, so waitFor(() -> false) serves as a fixed wait of about
     * five seconds.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static PopupWindow popup() {
        return shadowOf(LiveTVApplication.getInstance()).getLatestPopupWindow();
    }

    private PopupWindow waitForPopup() throws Exception {
        // Fails the test if no showing popup appears within the waitFor limit.
        assertTrue(waitFor(() -> popup() != null && popup().isShowing()));
        return popup();
    }

    @Test
    public void newerVersionShowsThePopupWithItsVersionAndLog() throws Exception {
        setLatest("1.0.1.0002");
        startAndCheck();

        String content = ((TextView) waitForPopup().getContentView().findViewById(R.id.txtUpdateContent)).getText().toString();
        assertTrue(content, content.contains("1.0.1.0002"));
        assertTrue(content, content.contains("优化直播间加载速度"));
        assertEquals("1.0.0.0001", server.received("/check").get(0).get("__version"));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        startAndCheck();

        assertTrue(waitFor(() -> !server.received("/check").isEmpty()));
        // Waits the full period after the check request so a late popup or toast would have time
        // to show.
        waitFor(() -> false);
        assertNull(popup());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void ignoredTodayIsNotShownAgainAtStart() throws Exception {
        setLatest("1.0.1.0002");
        startAndCheck();
        PopupWindow first = waitForPopup();
        first.getContentView().findViewById(R.id.btnIgnore).performClick();
        assertFalse(first.isShowing());

        startAndCheck();
        // The second start must still send its own check; the count is two because reset does not
        // run between the two starts.
        assertTrue(waitFor(() -> server.received("/check").size() == 2));
        waitFor(() -> false);
        // popup() still returns the first, dismissed window; a newly shown popup would have
        // replaced it.
        assertFalse(popup().isShowing());
    }

    @Test
    public void corruptDownloadFailsTheMd5CheckAndNoTimeoutFollows() throws Exception {
        setLatest("1.0.1.0002");
        startAndCheck();
        PopupWindow popup = waitForPopup();
        // Changed after the popup is shown and before the download starts; the test expects the
        // downloaded file then to fail the MD5 check.
        setLatest("1.0.1.0003");
        popup.getContentView().findViewById(R.id.btnUpdate).performClick();

        assertTrue(waitFor(() -> "文件校验不通过，请去官网下载!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.received("/update/videolivetv.apk").size());
        assertNull(shadowOf(LiveTVApplication.getInstance()).getNextStartedActivity());
        assertFalse(popup.isShowing());

        // Advances the main looper clock by four minutes; the latest toast staying the MD5 message
        // shows that no timeout toast was posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("文件校验不通过，请去官网下载!", ShadowToast.getTextOfLatestToast());
    }
}
