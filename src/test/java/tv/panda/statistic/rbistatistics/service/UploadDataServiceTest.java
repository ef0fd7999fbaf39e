/*
 * Follows UploadDataService through the alarms that StatisticsManager.init schedules. Collection
 * alarms are expected to add device snapshots to UploadCache, and upload alarms to post the cache
 * to /encrypt/reports. fire() sends an alarm's PendingIntent, takes the service Intent it started
 * and runs onHandleIntent on this thread, so each step is done before the next assertion. setUp
 * resets FingerprintManager, TimerStore and DeviceInfoCollector by reflection, so the first upload
 * runs before any token exists and the second runs after waitFor sees one.
 */
package tv.panda.statistic.rbistatistics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;
import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.core.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.device.DeviceInfoCollector;
import tv.panda.statistic.rbistatistics.util.TimerStore;
import tv.panda.statistic.rbistatistics.util.UploadCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadDataServiceTest {
    private StubServer stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        app = RuntimeEnvironment.getApplication();
        // a fresh process: no device id yet, collector and preferences of this application
        ReflectionHelpers.setStaticField(FingerprintManager.class, "token", "");
        ReflectionHelpers.setStaticField(FingerprintManager.class, "running", false);
        ReflectionHelpers.setStaticField(TimerStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(DeviceInfoCollector.class, "instance", null);
    }

    @After
    public void tearDown() {
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void alarmsCacheChangedSnapshotsAndUploadThemOnceDeviceIdIsThere() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        // Gives the shadow WifiManager a gateway; the snapshot is expected to carry it as
        // net.eth0.gw in the dotted form asserted below.
        dhcp.gateway = 0x0101a8c0;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        StatisticsManager.getInstance().setContext(app);
        StatisticsManager.getInstance().init(app, new OkHttpClient());
        Map<String, PendingIntent> alarms = new HashMap<>();
        // Alarms are keyed by the action of the Intent each one wraps, which is how
        // collection_data and upload_data are found; if two alarms shared an action, only the last
        // one would be kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.operation);
        }

        fire(alarms.get("collection_data"));
        // Firing collection twice with nothing changed in between must leave a single cached
        // entry: a snapshot equal to the last one is not cached again.
        fire(alarms.get("collection_data"));
        assertEquals(1, UploadCache.getCachedList(app).size());
        assertTrue(UploadCache.getCachedList(app).get(0).contains("\"net.eth0.gw\":\"192.168.1.1\""));
        // The local IP may be empty here; when present it must not be a loopback address.
        String localIp = new JSONObject(UploadCache.getCachedList(app).get(0)).optString("net.gprs.local-ip");
        assertTrue(localIp, localIp.isEmpty() || !InetAddress.getByName(localIp).isLoopbackAddress());

        // no device id yet: the server refuses the upload and the cache is kept
        fire(alarms.get("upload_data"));
        // One request reached the server, yet the cache still holds its entry.
        assertEquals(1, stub.received("/encrypt/reports").size());
        assertEquals(1, UploadCache.getCachedList(app).size());

        // init is expected to have started the device id fetch; waiting for the token lets the
        // next upload carry it.
        waitFor(() -> !FingerprintManager.getToken().isEmpty());
        fire(alarms.get("upload_data"));
        // Index 1 is this second upload; index 0 is the refused one.
        StubServer.Request upload = stub.received("/encrypt/reports").get(1);
        assertEquals(FingerprintManager.getToken(), upload.get("pdft"));
        assertEquals("android", upload.get("plat"));
        // The data field is Base64 of a UTF-8 JSON array, and its single element is the one cached
        // snapshot.
        assertEquals(1, new JSONArray(new String(Base64.decode(upload.get("data"), Base64.DEFAULT), "UTF-8")).length());
        // After a successful upload the cache reads back as null rather than as an empty array.
        assertNull(UploadCache.getCachedArray(app));
    }

    /**
     * Sends the alarm, idles the main looper so what the send posted is processed, then expects
     * UploadDataService to be the next started service and runs it on this thread.
     */
    private void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UploadDataService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * The same 250 tries of 20 ms as the other tests use, idling the main looper before each check
     * and ending with an assert that reports "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
