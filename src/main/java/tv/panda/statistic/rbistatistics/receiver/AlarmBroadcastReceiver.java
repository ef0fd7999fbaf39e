/*
 * Turns two alarm broadcasts into upload-service starts. "collection_data" requests the
 * save-max-size action and "upload_data" requests the plain save action. Any other action,
 * including a null one, is ignored because equals is called on the literal.
 */
package tv.panda.statistic.rbistatistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.statistic.rbistatistics.service.UploadDataService;

/**
 * 定时采集（collection_data）与上传（upload_data）
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("collection_data".equals(intent.getAction())) {
            UploadDataService.startUpload(context, "action_upload_data_save_max_size");
        } else if ("upload_data".equals(intent.getAction())) {
            UploadDataService.startUpload(context, "action_upload_data_save");
        }
    }
}
