/*
 * Keeps recent search records, newest first, as one JSON list under the "records" key of the
 * "search_history" preferences. Each call reads and parses the stored list afresh and holds
 * nothing in memory. add rewrites the whole list after dropping any entry for the same room, and
 * clear removes the key.
 */
package com.pridatra.videolivetv.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.models.SearchRecordItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索记录，最近的在前，保存在 SharedPreferences 中
 */
public class SearchHistoryManager {
    private static SearchHistoryManager instance;

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    /**
     * Mode 0 is private mode; the application instance must already exist when this runs.
     */
    private SharedPreferences preferences() {
        return LiveTVApplication.getInstance().getSharedPreferences("search_history", 0);
    }

    public List<SearchRecordItem> getRecords() {
        String json = preferences().getString("records", "");
        List<SearchRecordItem> records = null;
        if (!TextUtils.isEmpty(json)) {
            records = new Gson().fromJson(json, new TypeToken<List<SearchRecordItem>>() {
            }.getType());
        }
        // A missing key, empty text or JSON null all give a fresh mutable list, so callers can add
        // to it.
        return records != null ? records : new ArrayList<SearchRecordItem>();
    }

    public void add(SearchRecordItem item) {
        List<SearchRecordItem> records = getRecords();
        Iterator<SearchRecordItem> iterator = records.iterator();
        while (iterator.hasNext()) {
            // Removing earlier records with the same roomid turns a re-add into a move: [B, A, C]
            // plus A becomes [A, B, C].
            if (TextUtils.equals(iterator.next().roomid, item.roomid)) {
                iterator.remove();
            }
        }
        records.add(0, item);
        // apply writes to disk in the background, but the next getRecords already sees the new
        // list.
        preferences().edit().putString("records", new Gson().toJson(records)).apply();
    }

    public void clear() {
        preferences().edit().remove("records").apply();
    }
}
