/*
 * Static string access to the app's default SharedPreferences, fetched once from the application
 * instance and reused. saveString writes synchronously and reports success. getString falls back
 * to the caller's default on any exception.
 */
package com.pridatra.videolivetv.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.pridatra.videolivetv.LiveTVApplication;

/**
 * 默认 SharedPreferences 读写
 *
 */
public class PreferenceHelper {
    private static SharedPreferences preferences;

    /**
     * Lazy lookup needs LiveTVApplication.getInstance to be non-null, so it must not run before
     * attachBaseContext.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = LiveTVApplication.getInstance();
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    public static boolean saveString(String key, String value) {
        Editor editor = getPreferences().edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            editor.putString(key, value);
        }
        // commit writes synchronously and returns false if the write to disk fails.
        return editor.commit();
    }

    public static String getString(String key, String defValue) {
        try {
            // If the key holds a non-string value, getString throws ClassCastException and the
            // caller's defValue is returned unchanged.
            defValue = getPreferences().getString(key, defValue);
        } catch (Exception e) {
        }

        return defValue;
    }

}
