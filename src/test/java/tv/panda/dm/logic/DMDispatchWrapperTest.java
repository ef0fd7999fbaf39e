/*
 * Starts a fresh stub backend for each test, points ServerSetting at it, and drives a
 * DMDispatchWrapper. The stub's chat-room info and push server deliver messages, which the test
 * collects from the bundle that start returns and splits with a room filter. The other two tests
 * make the wrapper give up, once because nothing listens at the configured address and once
 * because the room is unknown. Both check the CONN_FAILED retry event that results.
 */
package tv.panda.dm.logic;

import android.app.Application;

import com.pridatra.videolivetv.danmu.parser.DefaultDMMessageParser;
import com.pridatra.videolivetv.models.info.GiftDataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubserver.DanmakuPushServer;
import stubserver.DanmakuStub;
import stubserver.StubServer;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;
import tv.panda.network.ServerSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMDispatchWrapperTest {

    private StubServer stub;
    private DMDispatchWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @After
    public void tearDown() throws Exception {
        if (wrapper != null) {
            // Only stopped when a test created one, since the field stays null otherwise.
            wrapper.stop();
        }
        // Closes the stub's push server before the stub itself is stopped.
        DanmakuStub.pushServer(stub).close();
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /** As DanmakuManager.startDispatcher configures it (not logged in, no report) */
    private DMDispatchWrapper dispatcher(String roomId) {
        DMDispatchWrapper dispatcher = new DMDispatchWrapper(RuntimeEnvironment.getApplication(), 1, new OkHttpClient(),
                DefaultDMMessageParser.class, null);
        dispatcher.setHighPerformance(false);
        dispatcher.updateRoomId(roomId);
        dispatcher.setPlat("android");
        dispatcher.setAppVer("1.0");
        dispatcher.setPdft("pdft");
        dispatcher.updateApp("1");
        return dispatcher;
    }

    /** DanmakuManager's filter: chat, prop and room-control messages must target the room */
    private static boolean forRoom(DMMessage message, String roomId) {
        // Example: a message with basicType 3 passes only when its toroom equals roomId, while a
        // basicType such as 4 passes whatever its target.
        if (message.basicType == 1 || message.basicType == 2 || message.basicType == 3) {
            return roomId.equals(message.data.to.toroom);
        }
        return true;
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds. It does not fail on timeout, so the
     * assertions after it report the miss.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void deliversThisRoomsMessagesAndNotAnotherRooms() throws Exception {
        wrapper = dispatcher("10001");
        DMMessageBundle bundle = wrapper.start();
        List<DMMessage> all = new CopyOnWriteArrayList<>();
        List<DMMessage> shown = new CopyOnWriteArrayList<>();
        List<ConnectionEvent> events = new CopyOnWriteArrayList<>();
        bundle.message.subscribe(all::add);
        bundle.message.filter(m -> forRoom(m, "10001")).subscribe(shown::add);
        bundle.connectionOrigin.subscribe(events::add);
        // The first connection event must be CONN_ESTABLISHED before anything is pushed, so no
        // message is sent before the connection is up.
        await(() -> !events.isEmpty());
        assertEquals(ConnectionEvent.CONN_ESTABLISHED, events.get(0).event);
        // The info request carries the room id and the app value set in dispatcher.
        StubServer.Request info = stub.received("/chatroom/getinfo").get(0);
        assertEquals("10001", info.get("roomid"));
        assertEquals("1", info.get("app"));

        DanmakuPushServer push = DanmakuStub.pushServer(stub);
        // Four messages: a chat for room 10002, a chat for 10001, a gift with a JSON body under
        // type 306, and a type 10 message with empty sender and content.
        push.push(DanmakuStub.message("10002", "carol", "elsewhere", "1"));
        push.push(DanmakuStub.message("10001", "alice", "hello", "1"));
        push.push(DanmakuStub.message("10001", "bob", "{\"name\":\"bamboo\",\"price\":\"5\",\"combo\":\"3\"}", "306"));
        push.push(DanmakuStub.message("10001", "", "", "10"));
        await(() -> all.size() >= 4);

        // The unfiltered stream sees all four in push order; the filter removes only the 10002
        // chat, leaving three.
        assertEquals(4, all.size());
        assertEquals("10002", all.get(0).data.to.toroom);
        assertEquals(3, shown.size());
        DMMessage chat = shown.get(0);
        assertEquals(1, chat.type);
        assertEquals("alice", chat.data.from.nickName);
        assertEquals("hello", chat.data.content);
        // The gift body arrives parsed into a GiftDataInfo, not as the raw JSON string.
        GiftDataInfo gift = (GiftDataInfo) shown.get(1).data.content;
        assertEquals("bob", shown.get(1).data.from.nickName);
        assertEquals("bamboo", gift.name);
        assertEquals("5", gift.price);
        assertEquals("3", gift.combo);
        assertEquals(10, shown.get(2).type);
        assertEquals(3, shown.get(2).basicType);
    }

    @Test
    public void givesUpWithRetryEventWhenNoChatServerAnswers() throws Exception {
        int port;
        // Binds an ephemeral loopback port and closes it at once, giving a port where nothing
        // listens, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + port);
        wrapper = dispatcher("10001");
        List<DMRetryEvent> retries = new CopyOnWriteArrayList<>();
        wrapper.start().connectionApp.subscribe(retries::add);
        await(() -> !retries.isEmpty());

        assertEquals(1, retries.size());
        assertEquals(DMRetryEvent.CONN_FAILED, retries.get(0).event);
        assertEquals(7, retries.get(0).retry);
        assertEquals(0x01000000, retries.get(0).code);
    }

    @Test
    public void givesUpWithContentErrorForAnUnknownRoom() throws Exception {
        wrapper = dispatcher("99999");
        List<DMRetryEvent> retries = new CopyOnWriteArrayList<>();
        wrapper.start().connectionApp.subscribe(retries::add);
        await(() -> !retries.isEmpty());

        assertEquals(DMRetryEvent.CONN_FAILED, retries.get(0).event);
        // The expected code is 0x01010000 with 404 in its low bits, that is 0x01010194.
        assertEquals(0x01010000 | 404, retries.get(0).code);
        // Getinfo is requested repeatedly, at least seven times, before the wrapper gives up.
        assertTrue(stub.received("/chatroom/getinfo").size() >= 7);
    }
}
