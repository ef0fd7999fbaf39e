/*
 * Checks StatisticsManager's start-up against a local StubServer. init is expected to fetch the
 * device config from /device/conf, and fetchFingerprint to fetch a device id through /pdft. A
 * previously saved id must survive a fetch that cannot connect. setUp clears static fields of
 * FingerprintManager and TimerStore by reflection, so each test starts with an empty token. The
 * public waitFor here idles the main looper on every try, and StatisticsTest reuses it.
 */
package tv.panda.statistic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StatsStub;
import stubserver.StubServer;
import tv.panda.network.ServerSetting;
import tv.panda.statistic.core.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.util.TimerStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsManagerTest {
    private StubServer stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        app = RuntimeEnvironment.getApplication();
        // a fresh process: no device id fetched yet, preferences of this application
        ReflectionHelpers.setStaticField(FingerprintManager.class, "token", "");
        ReflectionHelpers.setStaticField(FingerprintManager.class, "running", false);
        ReflectionHelpers.setStaticField(TimerStore.class, "prefs", null);
    }

    @After
    public void tearDown() {
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void initLoadsConfigAndDeviceIdKeepingSavedIdWhenPdftFails() throws Exception {
        // A device id saved beforehand under PARAMETER_KEY; the test expects it to be kept when a
        // fetch fails and replaced only once a fetch succeeds.
        TimerStore.saveString(app, FingerprintManager.PARAMETER_KEY, "pdft-saved");
        StatisticsManager.getInstance().setContext(app);
        StatisticsManager.getInstance().init(app, new OkHttpClient());
        // The config reply is expected to be stored under CONFIG_KEY in the background; finding
        // "collect":300 in it shows the reply was saved.
        waitFor(() -> TimerStore.getString(app, FingerprintManager.CONFIG_KEY, "").contains("\"collect\":300"));
        assertEquals("android", stub.received("/device/conf").get(0).get("os"));

        // Starting a server and stopping it at once gives a URL that nothing listens on, so the
        // next fetch fails to connect.
        StubServer down = new StubServer().start();
        down.stop();
        System.setProperty(ServerSetting.PROPERTY, down.url());
        // A one-element array lets the anonymous callback store a result that the lambda given to
        // waitFor can read.
        final String[] result = {null};
        StatisticsManager.getInstance().fetchFingerprint(app, new ResultCallback() {
            @Override
            public void onResult(String data) {
                result[0] = data;
            }
        });
        waitFor(() -> result[0] != null);
        assertEquals("pdft-saved", TimerStore.getString(app, FingerprintManager.PARAMETER_KEY, ""));

        // Nothing else in the test starts another fetch after the failed one, so getDeviceId is
        // expected to return the saved id at once and also set off a fetch whose token is awaited
        // below.
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        assertEquals("pdft-saved", StatisticsManager.getInstance().getDeviceId());
        waitFor(() -> !FingerprintManager.getToken().isEmpty());
        StubServer.Request pdft = stub.received("/pdft").get(0);
        // StatsStub.deviceId gives the id the server is expected to issue for the pdid sent to
        // /pdft; that id must now be both returned and saved.
        String deviceId = StatsStub.deviceId(stub, pdft.get("pdid"));
        assertEquals(deviceId, StatisticsManager.getInstance().getDeviceId());
        assertEquals(deviceId, TimerStore.getString(app, FingerprintManager.PARAMETER_KEY, ""));
        assertEquals("android", pdft.get("os"));
    }

    /**
     * Each try first idles the main looper so callbacks posted to it can run, then checks the
     * condition: up to 250 tries, 20 ms apart (about 5 seconds), then a final assert reporting
     * "timed out".
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
