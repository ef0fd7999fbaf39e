/*
 * Starts a stub backend whose status entry reports "1" with a maintenance message, and points
 * ServerSetting at it through a system property. The test then launches the home screen and checks
 * three things: the status reaches a sticky KeyValueEvent, the status checker is left not ready,
 * and the fragment's error view, showing the message, replaces the content layout.
 */
package com.pridatra.videolivetv.status;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.MainActivity;
import com.pridatra.videolivetv.event.KeyValueEvent;
import com.pridatra.videolivetv.fragments.MainFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ServerStatusCheckerTest {
    private static StubServer server;
    private ActivityController<MainActivity> home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        server.data.getAsJsonObject("status").addProperty("status", "1");
        server.data.getAsJsonObject("status").addProperty("message", "停服维护 2:00-4:00");
        // Must be set before the activity is built in the test; stopServer clears it so later test
        // classes do not inherit the stub address.
        System.setProperty(ServerSetting.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    @After
    public void tearDown() {
        // Destroys the home screen after each test and drops the ControlerServer singleton so the
        // next test starts from a new one.
        home.pause().stop().destroy();
        ControlerServer.clearInstance();
    }

    @Test
    public void statusOtherThanZeroAtStartShowsTheServerMessageOnTheHomeScreen() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        KeyValueEvent event = null;
        // Polls up to 100 times, about five seconds, idling the main looper each round so posted
        // work runs, and stops as soon as the sticky event appears.
        for (int i = 0; i < 100 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            event = EventBus.getDefault().getStickyEvent(KeyValueEvent.class);
            Thread.sleep(50);
        }

        assertNotNull(event);
        assertEquals("1", event.key);
        assertEquals("停服维护 2:00-4:00", event.value);
        assertFalse(LiveTVApplication.getServerStatusChecker().isReady());

        MainFragment fragment = (MainFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Read by reflection through its field name, so renaming that field breaks this test.
        TextView error = ReflectionHelpers.getField(fragment, "errorView");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("停服维护 2:00-4:00", error.getText().toString());
        assertEquals(View.GONE, home.get().findViewById(R.id.layout_content).getVisibility());
    }
}
