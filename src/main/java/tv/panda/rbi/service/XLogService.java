/*
 * Uploads every entry found in the app cache's "upload" folder and deletes each one whose upload
 * succeeds. onCreate sets the folder path and builds an Uploader once per service instance. Each
 * handled intent then lists the folder and starts one upload per entry with its own callback.
 * Deletion happens only in that callback, after the server answers.
 */
package tv.panda.rbi.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.panda.rbi.net.UploadHelper;
import tv.panda.rbi.net.Uploader;

public class XLogService extends IntentService {
    /**
     * Stays "" and uploader stays null when no application context is available, so onHandleIntent
     * finds nothing to send.
     */
    String logDirectory = "";
    Uploader uploader;

    public XLogService() {
        super("XLogService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getApplicationContext() != null) {
            logDirectory = this.getApplicationContext().getCacheDir() + "/upload";
            uploader = new Uploader(this.getApplicationContext(), UploadHelper.createClient(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            File logDir = new File(logDirectory);
            // Requires an existing directory; a plain file at that path is skipped.
            if (logDir != null && logDir.exists() && !logDir.isFile()) {
                File[] contents = logDir.listFiles();
                if (contents != null && contents.length > 0) {
                    if (uploader != null)
                        for (final File xLog : contents) {
                            uploader.upload("https://upload.example/client", xLog, new Callback() {
                                // A failed upload leaves the file in place, so a later intent
                                // sends it again.
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // OkHttp treats only 2xx codes as successful, so only those
                                    // delete the file. The response is closed either way to
                                    // release the connection.
                                    if (response.isSuccessful()) {
                                        xLog.delete();
                                    }
                                    response.close();
                                }
                            });
                        }
                }
            }
        }
    }
}
