/*
 * Process-wide holder for the HTTP client, app context and init flag used by the fingerprint and
 * statistics code. init must run before fetchFingerprint does anything. It wraps the given
 * OkHttpClient, passes a config object and the stored config string to a_2, requests a fresh
 * fingerprint config and starts device-info collection. getDeviceId returns the in-memory token
 * when there is one; otherwise it requests a fetch and falls back to the token saved in
 * preferences.
 */
package tv.panda.statistic.core;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import tv.panda.statistic.core.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.Statistics;
import tv.panda.statistic.rbistatistics.net.ConfigProvider;
import tv.panda.statistic.rbistatistics.net.HttpClient;
import tv.panda.statistic.rbistatistics.net.ResultListener;
import tv.panda.statistic.rbistatistics.util.TimerStore;

public class StatisticsManager {
    public HttpClient client;
    Context context;
    boolean initialized = false;

    public HttpClient getClient(){
        // Builds a client from the default config when init has not set one, so getClient never
        // returns null.
        if(client == null){
            client = new HttpClient(ConfigProvider.getDefaultClient());
        }

        return client;
    }

    private static StatisticsManager instance = new StatisticsManager();
    public static StatisticsManager getInstance(){
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void init(Context context, OkHttpClient client) {
        // Replaces any client created lazily before init.
        this.client = new HttpClient(client);

        com.ishumei.f.a_2.c_2 shumeiConfigItem = new com.ishumei.f.a_2.c_2();
        shumeiConfigItem.a("YOUR_ORGANIZATION_ID");
        shumeiConfigItem.a(false);

        // Uses the config saved by an earlier loadConfig run, or "" when none has been stored yet.
        com.ishumei.f.a_2.b(TimerStore.getString(context, FingerprintManager.CONFIG_KEY, ""));
        com.ishumei.f.a_2.a(context, shumeiConfigItem);

        // Fetches a new config and stores it under CONFIG_KEY for the next init.
        FingerprintManager.getInstance().loadConfig(context);
        Statistics.flush();

        initialized = true;
    }

    public void fetchFingerprint(final Context context, final ResultListener listener){
        // Before init, or while a token is already held, this does nothing and the listener is
        // never called.
        if(initialized){
            if(TextUtils.isEmpty(FingerprintManager.getToken())){
                FingerprintManager.getInstance().start(context, listener);
            }
        }
    }

    public String getDeviceId(){
        String str = "";

        // Without an in-memory token, a fetch is requested (it does nothing before init). The
        // value returned is the one saved under PARAMETER_KEY by an earlier fetch, or "" when
        // there is none or setContext was never called.
        if(TextUtils.isEmpty(FingerprintManager.getToken())){
            fetchFingerprint(context, null);
            if(context != null){
                str = TimerStore.getString(context, FingerprintManager.PARAMETER_KEY, "");
            }
        }
        else{
            str = FingerprintManager.getToken();
        }

        return str;
    }

    public static String getVersion(){
        return "2.3.4";
    }
}
