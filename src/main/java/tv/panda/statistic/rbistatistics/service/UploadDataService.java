/*
 * Caches device-information snapshots locally and uploads the whole cache as one form post. Each
 * intent collects the current device parameters as JSON and stores them unless they match the last
 * cached entry. Depending on the action, it then uploads at once or only when the cache size
 * reaches 100 * 1024. A reply with errno 0 clears the cache; any other outcome keeps it for the
 * next upload.
 */
package tv.panda.statistic.rbistatistics.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.statistic.core.StatisticsManager;
import tv.panda.statistic.rbistatistics.device.DeviceInfoCollector;
import tv.panda.statistic.rbistatistics.util.UploadCache;

/**
 * As an IntentService, it handles intents one at a time on a worker thread, so the cache reads and
 * writes here never overlap.
 */
public class UploadDataService extends IntentService {

    public UploadDataService() {
        super("UploadDataService");
    }

    /**
     * 刷新并检测是否发送缓存数据
     */
    public static void startUpload(Context context, String action) {
        // Any Throwable from building the intent or starting the service is swallowed.
        try {
            Intent intent = new Intent(context, UploadDataService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Throwable e) {

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        JSONObject jsonObject = DeviceInfoCollector.getInstance().toJson(
                DeviceInfoCollector.getInstance()
                        .collectParams());

        if (jsonObject == null) {
            return;
        }
        // size starts as the current cache size and is replaced by saveData's return whenever an
        // entry is saved; it decides the max-size upload below.
        long size = UploadCache.getCacheSize(getApplicationContext());
        List<String> cacheList = UploadCache.getCachedList(
                getApplicationContext());
        if (cacheList != null && !cacheList.isEmpty()) {
            String lastData = cacheList.get(cacheList.size() - 1);
            if (!TextUtils.isEmpty(lastData)) {
                try {
                    JSONObject lastJson = new JSONObject(lastData);
                    // t and boot are removed from both sides before comparing, so a snapshot that
                    // differs only in those keys counts as a duplicate and is not saved.
                    lastJson.remove("t");
                    lastJson.remove("boot");
                    // A copy is compared so that the jsonObject that gets saved keeps its t and
                    // boot values.
                    JSONObject newJson = new JSONObject(jsonObject.toString());
                    newJson.remove("t");
                    newJson.remove("boot");
                    if (!TextUtils.equals(lastJson.toString(),
                            newJson.toString())) {
                        size = UploadCache.saveData(getApplicationContext(),
                                jsonObject.toString());
                    }
                } catch (JSONException e) {
                    // If the last cached entry cannot be parsed, nothing is saved this round.
                    e.printStackTrace();
                }
            } else {
                size = UploadCache.saveData(getApplicationContext(),
                        jsonObject.toString());
            }

        } else {
            size = UploadCache.saveData(getApplicationContext(), jsonObject.toString());
        }


        // action_upload_data_save uploads regardless of size; the max-size action waits until size
        // is at least 102,400.
        if (TextUtils.equals(action, "action_upload_data_save")) {
            uploadCachedData();
        }
        //缓存不超过 100K 不发送
        if (TextUtils.equals(action, "action_upload_data_save_max_size")) {
            if (size >= 100 * 1024) {
                uploadCachedData();
            }
        }
    }


    /**
     * 发送缓存数据
     */
    private void uploadCachedData() {
        // A null array means there is nothing to send.
        JSONArray jsonArray = UploadCache.getCachedArray(getApplicationContext());
        if (jsonArray == null) {
            return;
        }
        postReports(jsonArray);
    }

    private void postReports(JSONArray jsonArr) {
        // Posts the cached array as a form: pdft carries the device id, plat is always android,
        // and data holds the value produced from the report string.
        if (jsonArr != null) {
            String url = "https://dot.gate.stats.example/encrypt/reports";
            String reports = jsonArr.toString();
            String encrypt = com.ishumei.g.a_2.a(reports,"REPLACE_WITH_KEY");
            HashMap<String,String> form = new HashMap<>();
            form.put("pdft",StatisticsManager.getInstance().getDeviceId());
            form.put("plat","android");
            form.put("data", encrypt);
            StringBuffer sb = new StringBuffer();
            // The response body is written into sb.
            StatisticsManager.getInstance().getClient().post(url,form,sb,"UTF-8");
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The cache is cleared only on a parsable reply with errno 0; an unparsable or failed
            // reply keeps the data for a later attempt.
            if (resultJson != null && resultJson.has("errno") && resultJson.optInt("errno") == 0) {
                UploadCache.clearCache(getApplicationContext());
            }
        }
    }

}
