package tv.panda.statistic.rbistatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;
import tv.panda.statistic.rbistatistics.service.TimerService;
import tv.panda.statistic.rbistatistics.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
    }

    @After
    public void tearDown() {
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void sentDanmuStatusReachesTimerServiceAndIsPunched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Statistics.selectChannel(4).report(app, "", 0);
        HashMap<String, String> data = new HashMap<>();
        data.put("rid", "10001");
        data.put("uid", "42");
        data.put("st", "1");
        data.put("ip", "127.0.0.1");
        data.put("plat", "android_tv");
        Statistics.selectChannel(4).send(data);

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 250 && stub.received("/barrage_punch.gif").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(stub.received("/barrage_punch.gif").size() == 1);
        StubServer.Request punch = stub.received("/barrage_punch.gif").get(0);
        assertEquals("danmustatus", punch.get("event"));
        assertEquals("10001", punch.get("rid"));
        assertEquals("42", punch.get("uid"));
        assertEquals("1", punch.get("st"));
        assertEquals("android_tv", punch.get("plat"));
        assertEquals(DeviceInfo.getPdid(DeviceInfo.getGuid(app), app.getPackageName()), punch.get("pdid"));
    }
}
