/*
 * Process-wide holder that lazily builds one statistics HttpClient over the shared default OkHttp
 * client; synchronization keeps concurrent first calls from creating two.
 */
package tv.panda.rbi;

import tv.panda.statistic.rbistatistics.net.ConfigProvider;
import tv.panda.statistic.rbistatistics.net.HttpClient;

public class RbiClient {
    private static final RbiClient instance = new RbiClient();
    private HttpClient httpClient;

    public static RbiClient getInstance() {
        return instance;
    }

    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpClient(ConfigProvider.getDefaultClient());
        }
        return httpClient;
    }
}
