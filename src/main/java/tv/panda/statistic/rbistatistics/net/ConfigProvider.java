/*
 * Lazily builds one OkHttp client with 15-second connect and read timeouts, shared by every
 * caller; synchronization stops a second client from being built.
 */
package tv.panda.statistic.rbistatistics.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ConfigProvider {
    private static OkHttpClient defaultClient;

    public static synchronized OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return defaultClient;
    }
}
