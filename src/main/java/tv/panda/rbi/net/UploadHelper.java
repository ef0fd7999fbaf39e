/*
 * Returns the shared default OkHttp client from ConfigProvider rather than building a new one on
 * each call.
 */
package tv.panda.rbi.net;

import android.content.Context;

import okhttp3.OkHttpClient;
import tv.panda.statistic.rbistatistics.net.ConfigProvider;

public class UploadHelper {
    public static OkHttpClient createClient(Context context) {
        return ConfigProvider.getDefaultClient();
    }
}
