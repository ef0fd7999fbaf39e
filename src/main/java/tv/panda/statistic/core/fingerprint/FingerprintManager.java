/*
 * Obtains a device token by posting the app version and a device id, plus a copy passed through
 * a_2, to a fingerprint endpoint. The token is cached in a static field and in preferences. start
 * uses the running flag to block overlapping requests. execute runs fetch in an AsyncTaskBase, and
 * deliver then hands "pdft=<token>" to the listener and clears the flag. loadConfig separately
 * downloads a config string stored under CONFIG_KEY. All state is static and shared through the
 * single instance.
 */
package tv.panda.statistic.core.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.core.parse.DeviceIdParser;
import tv.panda.statistic.rbistatistics.common.AsyncTaskBase;
import tv.panda.statistic.rbistatistics.net.ConfigCallback;
import tv.panda.statistic.rbistatistics.net.ConfigRequest;
import tv.panda.statistic.rbistatistics.net.ResultListener;
import tv.panda.statistic.rbistatistics.util.DeviceInfo;
import tv.panda.statistic.rbistatistics.util.TimerStore;

public class FingerprintManager{
    /**
     * CONFIG_KEY holds the downloaded config, and PARAMETER_KEY holds the last saved token.
     */
    public static String CONFIG_KEY = "FINGERPRINT_CONFIG";
    public static String PARAMETER_KEY = "FINGERPRINT_PARAMETER";
    private String pdftUrl = "https://device.example/pdft";
    /**
     * Built once with getVersion's value when the instance is created.
     */
    private String confUrl = "https://device.example/device/conf?os=android&sdkver="+ StatisticsManager.getVersion();
    private static Boolean ready = false;
    private static String token = "";
    private static boolean running = false;

    private static String lastResult;

    private static FingerprintManager instance = new FingerprintManager();

    public static FingerprintManager getInstance(){
        return instance;
    }

    /**
     * A call made while a request is in flight returns at once and never calls its listener, so
     * only the first caller gets the result.
     */
    public synchronized void start(final Context context, final ResultListener listener){
        if(running){
        }
        else{
            // Cleared only in deliver.
            running = true;
            try{
                execute(listener, context, pdftUrl);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void execute(final ResultListener listener, final Context context, String ...params){
        new AsyncTaskBase(){
            @Override
            protected Object doInBackground(Object[] params){
                return fetch((String[]) params);
            }

            @Override
            protected void onPostExecute(Object s){
                deliver((String) s);
            }

            // Any failure while collecting device data or calling a_2 returns "", which still
            // reaches deliver and the listener.
            protected String fetch(String... params){
                String data = "";
                String str;
                String encodeB64;
                try {

                    String guid = DeviceInfo.getGuid(context);
                    String packageName = context.getPackageName();
                    String ver = DeviceInfo.getAppVersion(context);

                    // Example: version 1.0 gives "ver=1.0&pdid=<id>". The post sends this string,
                    // the length of the a_2 result, and the a_2 result itself.
                    str = "ver="+ ver +"&pdid="+ DeviceInfo.getPdid(guid, packageName);
                    encodeB64 = com.ishumei.f.a_2.a(str);
                } catch (Throwable e) {
                    return data;
                }

                if(TextUtils.isEmpty(encodeB64)){
                    data = "";
                }
                else{
                    StringBuffer sb = new StringBuffer();
                    StatisticsManager.getInstance().getClient().post(params[0], str+ "&length="+ encodeB64.length() +"&vendor=1&os=android&data="+ encodeB64, sb);
                    // An empty response clears the token, so getToken reports none.
                    if(TextUtils.isEmpty(sb)){
                        token = "";
                        data = "";
                    }
                    else{
                        // parseDeviceId returns null for a non-"0" errno or bad JSON. The token is
                        // then null, nothing is saved, and data becomes "pdft=null".
                        token = new DeviceIdParser().parseDeviceId(sb.toString());
                        if(context != null && !TextUtils.isEmpty(token)){
                            TimerStore.saveString(context, PARAMETER_KEY, token);
                        }
                        data = "pdft="+ token;
                    }
                }

                return data;
            }

            // The listener runs before the flags are reset, so a listener that calls start again
            // still sees running as true and is ignored.
            protected void deliver(String data){
                super.onPostExecute(data);
                if(listener != null){
                    listener.onResult(data);
                }
                ready = true;
                lastResult = data;
                running = false;
            }
        }.start(params);
    }

    public void loadConfig(final Context context){
        ConfigRequest configRequest = new ConfigRequest(StatisticsManager.getInstance().getClient(), new ConfigCallback(){
            @Override
            public boolean onRequestResult(boolean success, String result, String msg) {
                // Only a successful result overwrites the stored config.
                if(success){
                    TimerStore.saveString(context, CONFIG_KEY, result);
                }
                return false;
            }
        });
        configRequest.request(confUrl, CONFIG_KEY);
    }

    public static String getToken(){
        return token;
    }
}
