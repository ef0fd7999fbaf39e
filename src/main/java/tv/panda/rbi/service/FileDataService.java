/*
 * Saves an encoded parameter map into a file store at a given path and can then upload the whole
 * store. Each intent carries a path, a URL, a data map and an action. The map is written first,
 * and then the action decides whether the store is read as JSON and posted. The "save" action
 * tries an upload every time. The "max size" action uploads only once the saved size reaches the
 * sent limit, or 102400 when no limit was sent. A response whose errno is 0 deletes the file, so
 * the next batch starts empty.
 */
package tv.panda.rbi.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.rbi.RbiClient;
import tv.panda.rbi.encoding.DataEncoder;
import tv.panda.rbi.storage.FileUtil;

public class FileDataService extends IntentService {
    public FileDataService() {
        super("FileDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra("service_url");
            String path = intent.getStringExtra("filedata_service_path");
            // Without a path nothing is stored or sent, even for an upload action.
            if (!TextUtils.isEmpty(path)) {
                // -1 marks that no limit was given and selects the 102400 default below.
                long maxSize = intent.getLongExtra("filedata_service_data_size", -1L);
                HashMap<String, String> args = (HashMap<String, String>) intent.getSerializableExtra("service_data");

                // Starts from the size already on disk; it is replaced by the size returned from
                // saveData whenever this intent's data is written.
                long savedDataSize = FileUtil.getSavedDataSize(path);

                //算上内存中的数据
                List<String> saveDataList = FileUtil.getSavedDataList(path);
                // When the list is non-empty, the new data is written only if its last entry is
                // non-empty; otherwise args are not saved and the size stays at the on-disk value.
                if (saveDataList != null && !saveDataList.isEmpty() && saveDataList.size() > 0) {
                    String memoryData = saveDataList.get(saveDataList.size() - 1);
                    if (!TextUtils.isEmpty(memoryData)) {
                        //数据写到内存中，但是没被文件保存
                        savedDataSize = FileUtil.saveData(path, DataEncoder.encode(args));
                    }
                } else {
                    // A null or empty list means nothing is stored yet, so the data is always
                    // written here.
                    savedDataSize = FileUtil.saveData(path, DataEncoder.encode(args));
                }

                if (TextUtils.equals(action, "action_upload_data_save")) {
                    //上报收集的所有数据
                    upload(url, path);
                }

                if (TextUtils.equals(action, "action_upload_data_save_max_size")) {
                    //数据达到指定大小才上传文件
                    if (maxSize != -1L && savedDataSize >= maxSize) {
                        upload(url, path);
                    } else if (maxSize == -1L && savedDataSize >= 102400L) {
                        upload(url, path);
                    }

                }
            }
        }

    }

    /**
     * Nothing is sent when the URL is null or the store yields no JSON, and the file is kept.
     */
    private void upload(String url, String path) {
        if (url != null) {
            String dataJson = FileUtil.readDataJson(path);
            if (dataJson != null) {
                post(url, path, dataJson);
            }
        }

    }

    /**
     * The response body is collected into sb. A body that is not JSON is logged, and the file
     * stays in place.
     */
    private void post(final String url, final String path, String dataJSON) {
        StringBuffer sb = new StringBuffer();
        RbiClient.getInstance().getHttpClient().post(url, dataJSON, sb);
        JSONObject json = null;
        try {
            json = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // Only an errno of exactly 0 clears the store; a missing errno or any other value
            // keeps the data for a later upload.
            if (json.has("errno") && json.optInt("errno") == 0) {
                //删除文件
                FileUtil.deleteData(path);
            }
        }
    }
}
