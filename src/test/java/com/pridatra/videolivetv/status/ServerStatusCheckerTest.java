package com.pridatra.videolivetv.status;

import android.os.Looper;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.event.KeyValueEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerStatusCheckerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        server.data.getAsJsonObject("status").addProperty("status", "1");
        server.data.getAsJsonObject("status").addProperty("message", "停服维护 2:00-4:00");
        System.setProperty(ServerSetting.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    @After
    public void clearEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void statusOtherThanZeroAtStartPostsTheServerMessage() throws Exception {
        KeyValueEvent event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            event = EventBus.getDefault().getStickyEvent(KeyValueEvent.class);
            Thread.sleep(50);
        }

        assertNotNull(event);
        assertEquals("1", event.key);
        assertEquals("停服维护 2:00-4:00", event.value);
        assertFalse(LiveTVApplication.getUserDataManager().isReady());
    }
}
