/*
 * Connects a PushManager to a stub danmaku push server for room 99999, which the stub does not
 * know, and checks that the bind fails. The listener must report exactly one lost connection,
 * carrying a BindFailedException with result "1", and no successful connection.
 */
package push.client;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.packet.Record;
import stubserver.DanmakuPushServer;
import stubserver.DanmakuStub;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

    /**
     * Copy-on-write lists, since the listener adds to them while the test thread polls and reads
     * them.
     */
    private final List<Throwable> lost = new CopyOnWriteArrayList<>();
    private final List<String> connected = new CopyOnWriteArrayList<>();
    private final PushListener listener = new PushListener() {
        public void onMessages(String key, List<Record> records) {
        }

        public void onConnected(String key, int reconnect) {
            connected.add(key);
        }

        public boolean onConnectionLost(String key, Throwable clue) {
            lost.add(clue);
            return true;
        }

        public boolean onRetry(String key, int time) {
            return true;
        }
    };

    @Test
    public void bindForAnUnknownRoomFails() throws Exception {
        DanmakuPushServer push = DanmakuStub.pushServer(new StubServer());
        PushManager manager = new PushManager("");
        manager.connect(RuntimeEnvironment.getApplication(), "0", "99999", new String[]{push.address()}, "1", "sign", "",
                "android", "1.0", "", "wifi", false, listener);
        // Polls for about ten seconds, in 100 ms steps, until the first lost connection is
        // reported.
        for (int i = 0; i < 100 && lost.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Disconnects before asserting, so the size check covers every loss reported up to that
        // point.
        manager.disconnect();
        push.close();

        assertEquals(1, lost.size());
        assertEquals("1", ((BindFailedException) lost.get(0)).result);
        assertTrue(connected.isEmpty());
    }
}
