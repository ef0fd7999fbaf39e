/*
 * Keeps device-info snapshots in RbiUploadCache.txt in the files directory, with storage delegated
 * to FileUtil, one JSON string per entry. getCachedArray turns them into a JSONArray for upload,
 * and clearCache deletes the file.
 */
package tv.panda.statistic.rbistatistics.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import tv.panda.rbi.storage.FileUtil;

/**
 * 设备信息快照缓存，每行一条 JSON
 */
public class UploadCache {

    private static String path(Context context) {
        return new File(context.getFilesDir(), "RbiUploadCache.txt").getPath();
    }

    public static long getCacheSize(Context context) {
        return FileUtil.getSavedDataSize(path(context));
    }

    public static List<String> getCachedList(Context context) {
        return FileUtil.getSavedDataList(path(context));
    }

    public static long saveData(Context context, String json) {
        return FileUtil.saveData(path(context), json);
    }

    /** 缓存的快照数组，无缓存时为 null */
    public static JSONArray getCachedArray(Context context) {
        List<String> list = getCachedList(context);
        // Callers must null-check: no entries gives null, not an empty array.
        if (list.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String json : list) {
            try {
                array.put(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static void clearCache(Context context) {
        FileUtil.deleteData(path(context));
    }
}
