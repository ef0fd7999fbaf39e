package tv.panda.rbi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RbiServicesTest {
    private StubServer stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        // System properties are global to the JVM, so tearDown clears this again; otherwise a
        // later test would inherit the URL of a server that has been stopped.
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        stub.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void fileDataServiceSavesUntilAskedThenUploadsAndDeletes() throws Exception {
        // The service gets this path through filedata_service_path; whether the file exists is the
        // test's sign of whether data was saved or removed.
        File path = new File(app.getFilesDir(), "rbi/data.txt");
        HashMap<String, String> args = new HashMap<>();
        args.put("rid", "10001");
        Intent intent = new Intent(app, FileDataService.class)
                .setAction("action_upload_data_save_max_size")
                .putExtra("service_url", "https://upload.example/client")
                .putExtra("filedata_service_path", path.getPath())
                .putExtra("service_data", args);
        // create() only runs the lifecycle; onHandleIntent is then called directly on this thread,
        // and the assertions that follow check right after it without waiting.
        FileDataService service = Robolectric.buildService(FileDataService.class, intent).create().get();
        // With action_upload_data_save_max_size the data is only expected to be written: the file
        // exists and /client has received nothing yet.
        service.onHandleIntent(intent);
        assertTrue(path.exists());
        assertTrue(stub.received("/client").isEmpty());

        // Switching the action on the same Intent and service asks for the upload: the file's
        // content is expected to be posted to /client as a JSON array and the file removed.
        intent.setAction("action_upload_data_save");
        service.onHandleIntent(intent);
        JSONArray uploaded = new JSONArray(stub.received("/client").get(0).body);
        // Two entries are expected after the two calls; only the second is checked, with the map
        // written as key=value.
        assertEquals(2, uploaded.length());
        assertEquals("rid=10001", uploaded.getString(1));
        assertFalse(path.exists());
    }

    @Test
    public void statisticsServiceSendsItsDataByGet() throws Exception {
        HashMap<String, String> args = new HashMap<>();
        args.put("rid", "10001");
        Intent intent = new Intent(app, StatisticsService.class)
                .putExtra("service_type", 4)
                .putExtra("service_url", "https://dd.stats.example/mobile_punch.gif?event=click")
                .putExtra("service_data", args);
        // This goes through onStartCommand rather than onHandleIntent, so the request is expected
        // on another thread, hence the poll with waitFor.
        Robolectric.buildService(StatisticsService.class, intent).create().startCommand(0, 1);
        waitFor(() -> !stub.received("/mobile_punch.gif").isEmpty());
        // Both the query parameter already in service_url and the entries of service_data are
        // expected in the query the server records.
        assertEquals("click", stub.received("/mobile_punch.gif").get(0).get("event"));
        assertEquals("10001", stub.received("/mobile_punch.gif").get(0).get("rid"));
    }

    @Test
    public void xLogServiceUploadsEachLogAndDeletesIt() throws Exception {
        // The test writes this log itself before the service runs; its name and text are then
        // looked for in the posted body.
        File log = new File(app.getCacheDir(), "upload/xlog_1.log");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("player started".getBytes("UTF-8"));
        }
        Intent intent = new Intent(app, XLogService.class);
        Robolectric.buildService(XLogService.class, intent).create().get().onHandleIntent(intent);
        // The file disappearing is taken as the sign that the upload was made; the request is read
        // right after without another wait.
        waitFor(() -> !log.exists());
        String body = stub.received("/client").get(0).body;
        assertTrue(body.contains("filename=\"xlog_1.log\""));
        assertTrue(body.contains("player started"));
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 seconds), then asserts once more so a timeout
     * fails with "timed out". Unlike StatisticsManagerTest.waitFor it never idles the main looper,
     * so it only suits work finished on other threads.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
