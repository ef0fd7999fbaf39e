/*
 * Tests the home screen. It covers deep links through EntryActivity that open a room, with and
 * without room-only Back, MENU asking for the current tab's list again, and the phone-control
 * server that takes an open-room command and shuts down with the activity. Besides the stub URL, a
 * broadcast property is set to loopback for the class. After each test, home is destroyed if it is
 * still alive and the control server instance is cleared, so no test inherits the last one's
 * server.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.widgets.VideoContainerLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.net.ConnectException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.DanmakuStub;
import stubserver.StubServer;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.type.TextEventType;
import tv.panda.mob.controler.client.ConnectListener;
import tv.panda.mob.controler.client.ControlerClient;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainActivityTest {
    private static StubServer stub;
    private ActivityController<MainActivity> home;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        System.setProperty("videolivetv.broadcast", "127.0.0.1");
    }

    @AfterClass
    public static void stopStub() throws Exception {
        DanmakuStub.pushServer(stub).close();
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
        System.clearProperty("videolivetv.broadcast");
    }

    @After
    public void closeHome() {
        if (home != null && !home.get().isDestroyed()) {
            home.pause().stop().destroy();
        }
        ControlerServer.clearInstance();
    }

    /** Takes the started intents up to the first one for the given screen */
    private static Intent nextStarted(Class<?> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Consumes the application's queue of started intents, discarding any that do not match;
        // it returns null once the queue is empty, so later calls no longer see earlier intents.
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the app from the deep link, enters the room that MainActivity opens and presses Back there */
    private void deepLinkThenBack(boolean roomOnly) throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra(EntryActivity.PANDATV_CMD, "openLiveRoom")
                .putExtra(EntryActivity.PANDATV_SRC, "launcher")
                .putExtra(EntryActivity.PANDATV_ROOM_ID, "10001")
                .putExtra(EntryActivity.PANDATV_ROOM_ONLY, roomOnly);
        // EntryActivity only forwards and finishes at once.
        assertTrue(Robolectric.buildActivity(EntryActivity.class, link).setup().get().isFinishing());
        // MainActivity is built from the intent EntryActivity started, so it receives the room
        // extras.
        home = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        Intent roomIntent = nextStarted(LiveRoomActivity.class);
        assertEquals("10001", roomIntent.getStringExtra("PANDATV_ROOM_ID"));
        // This runs after the room intent was taken, so it checks only what was started after it.
        assertNull("a first launch shows no guide under the room", nextStarted(GuidePageActivity.class));

        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent).setup();
        VideoContainerLayout video = (VideoContainerLayout) room.get().findViewById(R.id.fl_player);
        LiveRoomActivityTest.await(() -> video.getVideoStatus() == VideoContainerLayout.STATUS_PLAYING);
        assertEquals(VideoContainerLayout.STATUS_PLAYING, video.getVideoStatus());
        room.get().onBackPressed();
        // Lets Back's posted work run before the finishing checks here and in the callers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
    }

    @Test
    public void deepLinkOpensTheRoomAndWithRoomOnlyBackLeavesTheApp() throws Exception {
        deepLinkThenBack(true);
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void deepLinkWithoutRoomOnlyBacksToTheHomeScreen() throws Exception {
        deepLinkThenBack(false);
        assertFalse(home.get().isFinishing());
    }

    private static long hotListRequests() {
        // Counts only index.php requests whose method parameter is like.nlist.
        return stub.received("/index.php").stream().filter(r -> "like.nlist".equals(r.get("method"))).count();
    }

    @Test
    public void menuOnTheHomeScreenRequestsTheCurrentTabsListAgain() throws Exception {
        // Window focus is given so the key dispatch below reaches the views.
        home = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        LiveRoomActivityTest.await(() -> hotListRequests() > 0);
        // Cleared after the first load, so the count afterwards covers only the MENU refresh.
        stub.received.clear();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Goes through the view root as a real key would, sending down then up; together they
            // must cause exactly one request.
            home.get().getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        LiveRoomActivityTest.await(() -> hotListRequests() > 0);
        assertEquals(1, hotListRequests());
    }

    @Test
    public void phonesOpenRoomCommandOpensTheDialogAndTheServerClosesWithTheApp() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // These lists are written by listener callbacks and read by the polling loops.
        final List<ConnectionModel> scanned = new CopyOnWriteArrayList<>();
        final List<ConnectionModel> connected = new CopyOnWriteArrayList<>();
        ControlerClient client = ControlerClient.getInstance().addConnectListener(new ConnectListener() {
            @Override public void connectSucceed(ConnectionModel model) { connected.add(model); }
            @Override public void connectionClosed(ConnectionModel model) { }
            @Override public void serverScanned(ConnectionModel model) { scanned.add(model); }
            @Override public void verifyError(ConnectionModel model) { }
        });
        try {
            client.scan();
            LiveRoomActivityTest.await(() -> !scanned.isEmpty());
            client.connect(scanned.get(0));
            LiveRoomActivityTest.await(() -> !connected.isEmpty());
            client.cmd(new TextEventType("{\"openRoom\":\"10005\"}"));
            // A one-element array lets the lambda store the intent it found.
            Intent[] dialog = new Intent[1];
            LiveRoomActivityTest.await(() -> (dialog[0] = nextStarted(ToupingDialogActivity.class)) != null);
            assertNotNull(dialog[0]);
            assertEquals("10005", dialog[0].getStringExtra("ROOM_ID"));
        } finally {
            // Clears the client instance even when an assertion fails.
            ControlerClient.clearInstance();
        }

        home.pause().stop().destroy();
        // Destroying home must close the server that the scan found.
        assertTrue("the phone server still takes connections", refused(scanned.get(0).getPort()));
    }

    /** Whether connections to the port are refused, allowing the closed socket a moment to be released */
    private static boolean refused(int port) throws Exception {
        // Up to 50 attempts 20 ms apart, about a second in all; a connection that succeeds is
        // closed and tried again.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
            } catch (ConnectException closed) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
