/*
 * Runs a ControlerServer and a ControlerClient in one process over loopback, with the client as
 * the phone and the server as the TV. Most tests follow the same path: open the server, scan for
 * it, connect, and send a text or key command. They then wait until the server's listener records
 * the command and the client logs a reply with succeed 1. Other tests speak the length-prefixed
 * TCP framing through raw sockets, check that several phones and a reopened server are all served,
 * and check that a stray datagram gets an answer without breaking later scans.
 */
package tv.panda.mob.controler;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.type.KeyEventType;
import tv.panda.mob.controler.base.model.type.TextEventType;
import tv.panda.mob.controler.base.utils.MathUtil;
import tv.panda.mob.controler.client.ConnectListener;
import tv.panda.mob.controler.client.ControlerClient;
import tv.panda.mob.controler.server.CmdHandler;
import tv.panda.mob.controler.server.ControlerListener;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.mob.controler.server.handler.KeyCmdHandler;
import tv.panda.mob.controler.server.handler.TextCmdHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlTest {
    private static final String OPEN_ROOM = "{\"openRoom\":\"10001\"}";

    private final List<ConnectionModel> scanned = new CopyOnWriteArrayList<>();
    private final List<ConnectionModel> connected = new CopyOnWriteArrayList<>();
    private final List<ConnectionModel> verifyErrors = new CopyOnWriteArrayList<>();
    private final List<CmdModel> cmds = new CopyOnWriteArrayList<>();
    private ControlerClient client;

    @Before
    public void setUp() {
        // Set before ControlerClient.getInstance is called and cleared in tearDown, so every
        // test's client sees loopback in this property.
        System.setProperty("videolivetv.broadcast", "127.0.0.1");
        client = ControlerClient.getInstance().addConnectListener(new ConnectListener() {
            @Override public void connectSucceed(ConnectionModel model) { connected.add(model); }
            @Override public void connectionClosed(ConnectionModel model) { }
            @Override public void serverScanned(ConnectionModel model) { scanned.add(model); }
            @Override public void verifyError(ConnectionModel model) { verifyErrors.add(model); }
        });
    }

    @After
    public void tearDown() {
        // The server is closed before clearInstance; in the reverse order, getInstance could
        // return a new instance and leave the opened one unclosed.
        ControlerClient.clearInstance();
        ControlerServer.getInstance().close();
        ControlerServer.clearInstance();
        System.clearProperty("videolivetv.broadcast");
    }

    private ControlerServer server() {
        // Registers the key and text handlers and a listener that records each arriving command,
        // but opens no port; each test opens the server with its own arguments.
        return ControlerServer.getInstance().addCmdHandler(new KeyCmdHandler()).addCmdHandler(new TextCmdHandler())
                .addControlerListener(new ControlerListener() {
                    @Override public void onScanned(String ip, int port) { }
                    @Override public void onTcpConnect(String ip, int port) { }
                    @Override public void onTcpDisconnect(String ip, int port) { }
                    @Override public void onCmdArrived(CmdModel cmd) { cmds.add(cmd); }
                });
    }

    /** Scans, connects to the first server found, and sends the text command. */
    private ConnectionModel scanConnectAndSend(String vcode) throws Exception {
        client.scan();
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return !scanned.isEmpty(); }
        });
        ConnectionModel model = scanned.get(0);
        model.setVertifyCode(vcode);
        client.connect(model);
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return !connected.isEmpty(); }
        });
        client.cmd(new TextEventType(OPEN_ROOM));
        return model;
    }

    private static Callable<Boolean> replied(final String succeed) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                // Matches the client's log line for a reply packet. replied("1") accepts a message
                // starting with onPackage {"succeed":1, and the trailing comma keeps it from
                // matching a value such as 10.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbsControler")) {
                    if (item.msg.startsWith("onPackage {\"succeed\":" + succeed + ",")) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round so work
        // posted to it runs; fails with "timed out" if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Sends a length-prefixed frame: the first {@code split} bytes of its 4-byte length, a pause, then the rest. */
    private static void send(Socket socket, String json, int split) throws Exception {
        byte[] head = MathUtil.intToBytes(json.getBytes().length);
        OutputStream out = socket.getOutputStream();
        // With split 4 the whole length goes first and the pause falls before the body. With split
        // 2 the receiver gets two length bytes, waits 300 ms, then gets the rest.
        out.write(head, 0, split);
        out.flush();
        Thread.sleep(300);
        out.write(head, split, 4 - split);
        out.write(json.getBytes());
    }

    /** A phone's text command over TCP, sent as {@link #send} does; returns the TV's reply. */
    private static String ask(Socket phone, int split) throws Exception {
        // Command type 3 with a TextEventType, the same type the listener records for the client's
        // text commands.
        send(phone, new Gson().toJson(new CmdModel<>(0, "phone", 3, new TextEventType(OPEN_ROOM), "")), split);
        // A five-second read timeout turns a missing reply into an exception instead of a hang.
        phone.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(phone.getInputStream());
        // The reply length arrives little-endian. For example, bytes 14 00 00 00 read as
        // 0x14000000 through readInt, and reverseBytes turns that into 20.
        byte[] reply = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(reply);
        return new String(reply);
    }

    @Test
    public void textCommandOverTcpReachesListenerAndIsAnswered() throws Exception {
        server().open(null);
        ConnectionModel model = scanConnectAndSend(null);
        assertEquals("127.0.0.1", model.getIP());
        assertEquals(ConnectionModel.SOCKETTYPE.TCP, model.getSocketType());
        assertEquals(1, client.getValuableServer().size());
        await(replied("1"));
        assertEquals(1, cmds.size());
        assertEquals(3, cmds.get(0).getCmdType());
        assertEquals(OPEN_ROOM, ((TextEventType) cmds.get(0).getParams()).getText());
        assertTrue(client.isConnected());
    }

    @Test
    public void textCommandOverUdpReachesListenerAndIsAnswered() throws Exception {
        // Opened with these arguments, the scan reports a UDP connection on SERVER_UDP_PORT, and
        // the command still gets a succeed 1 reply.
        server().open(ControlerServer.SERVER_UDP_PORT, false, 0, null);
        ConnectionModel model = scanConnectAndSend(null);
        assertEquals(ConnectionModel.SOCKETTYPE.UDP, model.getSocketType());
        assertEquals(ControlerServer.SERVER_UDP_PORT, model.getPort());
        await(replied("1"));
        assertEquals(OPEN_ROOM, ((TextEventType) cmds.get(0).getParams()).getText());
    }

    @Test
    public void wrongVerificationCodeGivesVerifyErrorAndTheRightOneIsAccepted() throws Exception {
        server().open(new CmdHandler.MD5Verifier("1234"));
        ConnectionModel model = scanConnectAndSend("4321");
        assertTrue(model.isNeedVertify());
        // The wrong code yields one verify error, and no command reaches the listener.
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return !verifyErrors.isEmpty(); }
        });
        assertTrue(cmds.isEmpty());

        // The same model, given the right code, is accepted without a new scan or connect.
        model.setVertifyCode("1234");
        client.cmd(new TextEventType(OPEN_ROOM));
        await(replied("1"));
        assertEquals(1, cmds.size());
        assertEquals(1, verifyErrors.size());
    }

    @Test
    public void keyCommandActsAsKeyPressedOnTheTv() throws Exception {
        server().open(null);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Button first = new Button(activity);
        final Button second = new Button(activity);
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);
        // Needed so requestFocus can succeed when the view tree is in touch mode.
        first.setFocusableInTouchMode(true);
        second.setFocusableInTouchMode(true);
        assertTrue(first.requestFocus());
        scanConnectAndSend(null);

        // DPAD_DOWN must move focus from the first button to the one below it, and BACK must then
        // finish the activity, as real key presses would.
        client.cmd(new KeyEventType(KeyEvent.KEYCODE_DPAD_DOWN));
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return second.isFocused(); }
        });
        client.cmd(new KeyEventType(KeyEvent.KEYCODE_BACK));
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return activity.isFinishing(); }
        });
    }

    @Test
    public void everyTcpPhoneIsReadAndListeningAgainOnItsPortKeepsThem() throws Exception {
        int udp = ControlerServer.SERVER_UDP_PORT, tcp = ControlerServer.SERVER_TCP_PORT;
        server().open(udp, true, tcp, null);
        // All three phones connect before any of them sends, so the server must keep reading each
        // accepted connection.
        Socket[] phones = {new Socket("127.0.0.1", tcp), new Socket("127.0.0.1", tcp), new Socket("127.0.0.1", tcp)};
        assertTrue(ask(phones[0], 4).startsWith("{\"succeed\":1,"));
        // Opening again on the same ports must keep the connections already accepted. Phones 2 and
        // 1 are served afterwards, out of connection order, and phone 1 has its length split after
        // two bytes.
        ControlerServer.getInstance().open(udp, true, tcp, null);
        assertTrue(ask(phones[2], 4).startsWith("{\"succeed\":1,"));
        assertTrue(ask(phones[1], 2).startsWith("{\"succeed\":1,"));
        assertEquals(3, cmds.size());
    }

    @Test
    public void replyWhoseLengthComesInTwoPartsReachesThePhone() throws Exception {
        // Here the test plays the TV with a plain ServerSocket on a free port, so only the
        // client's handling of a split length is tested.
        try (ServerSocket tv = new ServerSocket(0)) {
            tv.setSoTimeout(5000);
            client.connect(new ConnectionModel("127.0.0.1", tv.getLocalPort()));
            try (Socket phone = tv.accept()) {
                send(phone, "{\"succeed\":1,\"cmd\":\"\"}", 2);
                await(replied("1"));
            }
        }
    }

    @Test
    public void strayDatagramIsAnsweredByTheTvAndDoesNotStopThePhoneScanning() throws Exception {
        server().open(null);
        client.scan();
        await(() -> !scanned.isEmpty());
        try (DatagramSocket other = new DatagramSocket()) {
            other.setSoTimeout(5000);
            byte[] hello = "hello".getBytes();
            InetAddress local = InetAddress.getLoopbackAddress();
            // Sends a datagram that is not a command to the TV's UDP port; the TV answers with
            // succeed 0 and echoes the text as cmd.
            other.send(new DatagramPacket(hello, hello.length, local, ControlerServer.SERVER_UDP_PORT));
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            other.receive(answer);
            assertEquals("{\"succeed\":0,\"cmd\":\"hello\"}", new String(answer.getData(), 0, answer.getLength()));
            // The same datagram then goes to the client's LOCAL_UDP_PORT; the second scan must
            // still find the server afterwards.
            other.send(new DatagramPacket(hello, hello.length, local, ControlerClient.LOCAL_UDP_PORT));
        }
        // Cleared so the next wait succeeds only on a server found by the new scan.
        scanned.clear();
        client.scan();
        await(() -> !scanned.isEmpty());
    }
}
