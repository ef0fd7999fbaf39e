/*
 * Static wrapper over one SharedPreferences file for a first-launch flag and two date strings.
 * initialize must run before any getter or setter; otherwise preferences is null and they throw.
 */
package com.pridatra.videolivetv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 启动时初始化的本地设置：首次启动、忽略更新日期、上次检查更新日期
 */
public class AppSettings {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been stored.
        return preferences.getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        preferences.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public static String getIgnoreDate() {
        // Both dates read as "" when never set.
        return preferences.getString("ignore_date", "");
    }

    public static void setIgnoreDate(String date) {
        preferences.edit().putString("ignore_date", date).apply();
    }

    public static String getLastCheckDate() {
        return preferences.getString("last_check_date", "");
    }

    public static void setLastCheckDate(String date) {
        preferences.edit().putString("last_check_date", date).apply();
    }
}
