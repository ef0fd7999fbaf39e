/*
 * Drives the Statistics channels end to end against one StubServer that the whole class shares.
 * Sending on channel 4 must start TimerService, which punches /barrage_punch.gif. Data holding a
 * number where text is expected, sent on channels 4 and 7, must produce no request. Entering a
 * room once a device id exists must give a startup page punch followed by a page punch. The server
 * starts once in @BeforeClass, so clearReceived empties its record before each test, and services
 * Android would start are taken from the shadow application and run by hand.
 */
package tv.panda.statistic.rbistatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.pridatra.videolivetv.manager.AppInitializer;

import stubserver.StatsStub;
import stubserver.StubServer;
import tv.panda.app.AppComponent;
import tv.panda.network.ServerSetting;
import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.core.StatisticsManagerTest;
import tv.panda.statistic.core.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.sender.PageSender;
import tv.panda.statistic.rbistatistics.service.TimerService;
import tv.panda.statistic.rbistatistics.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static StubServer stub;

    @BeforeClass
    public static void setUp() throws Exception {
        stub = new StubServer().start();
        // Set once for the class, since the server lives for all of its tests.
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @AfterClass
    public static void tearDown() {
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Before
    public void clearReceived() {
        stub.received.clear();
    }

    @Test
    @Config(application = Application.class)
    public void sentDanmuStatusReachesTimerServiceAndIsPunched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The send is expected to start TimerService, checked below, rather than produce a request
        // by itself.
        Statistics.selectChannel(4).report(app, "", 0);
        HashMap<String, String> data = new HashMap<>();
        data.put("rid", "10001");
        data.put("uid", "42");
        data.put("st", "1");
        data.put("ip", "127.0.0.1");
        data.put("plat", "android_tv");
        Statistics.selectChannel(4).send(data);

        // Robolectric records started services instead of running them; the Intent is taken from
        // that record and handed to a service built by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
        // Idles the main looper on each pass so work the service posts to it can run, for at most
        // about 5 seconds.
        for (int i = 0; i < 250 && stub.received("/barrage_punch.gif").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one punch is counted here because the shared server's record was cleared before
        // this test.
        assertTrue(stub.received("/barrage_punch.gif").size() == 1);
        StubServer.Request punch = stub.received("/barrage_punch.gif").get(0);
        assertEquals("danmustatus", punch.get("event"));
        assertEquals("10001", punch.get("rid"));
        assertEquals("42", punch.get("uid"));
        assertEquals("1", punch.get("st"));
        assertEquals("android_tv", punch.get("plat"));
        // The pdid is expected to be computed from the device guid and the package name in the
        // same way DeviceInfo.getPdid does.
        assertEquals(DeviceInfo.getPdid(DeviceInfo.getGuid(app), app.getPackageName()), punch.get("pdid"));
    }

    @Test
    @Config(application = Application.class)
    public void danmuStatusAndRemindWithANumberWhereTextIsExpectedAreDroppedWithoutACrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> data = new HashMap<>();
        data.put("rid", "10001");
        // An Integer where the test above passes the String "android_tv"; this is the wrong-type
        // value that must be dropped.
        data.put("plat", 1);
        Statistics.selectChannel(4).report(app, "", 0);
        Statistics.selectChannel(4).send(data);
        Statistics.selectChannel(7).report(app, "", 0);
        Statistics.selectChannel(7).send(data);
        // Runs every service the two sends started, however many there are, until none is left in
        // the record.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
        }
        // Advancing the main looper's clock by 60 seconds lets any delayed send come due before
        // the check that nothing arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(stub.received("/barrage_punch.gif").isEmpty());
    }

    @Test
    public void enteringARoomAfterTheFingerprintSendsTheStartupPunchWithTheDeviceIdThenPagePunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the PageSender singleton's asyncTask to null so this test does not start with one
        // left over.
        ReflectionHelpers.setField(PageSender.getInstance(), "asyncTask", null);
        // The callback is null; only the token's appearance is waited for.
        StatisticsManager.getInstance().fetchFingerprint(app, null);
        StatisticsManagerTest.waitFor(() -> !FingerprintManager.getToken().isEmpty());

        AppInitializer.getInstance((AppComponent) app, app).enterRoom("10001");
        List<StubServer.Request> punches = stub.received("/page_punch.gif");
        for (int i = 0; i < 250 && punches.size() < 2; i++) {
            // The clock is not advanced before the first punch arrives; after that it is pushed
            // 120 seconds per pass so a later, timed page punch can come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(punches.isEmpty() ? 0 : 120));
            Thread.sleep(20);
            punches = stub.received("/page_punch.gif");
        }
        assertTrue(punches.size() >= 2);
        assertEquals("startup", punches.get(0).get("location"));
        // The startup punch must carry the id the server issued for this device's pdid, which
        // shows it was sent after the fingerprint fetch.
        assertEquals(StatsStub.deviceId(stub, DeviceInfo.getPdid(DeviceInfo.getGuid(app), app.getPackageName())),
                punches.get(0).get("deviceid"));
        assertEquals("page", punches.get(1).get("location"));
    }
}
