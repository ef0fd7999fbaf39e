/*
 * Persists the timer's last-send timestamp in a private preferences file and offers string storage
 * in the default preferences. The timestamp methods open the file on each call and commit
 * synchronously. The string methods use a default-preferences instance cached in a static field.
 */
package tv.panda.statistic.rbistatistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TimerStore {

    private static SharedPreferences prefs;
    private static String prefName = "RBI_Timer";

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The application context is used so that the static cached instance does not hold on
            // to the calling component.
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return prefs;
    }

    public static long getTimerTime(Context context){
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns 0 when no time was ever stored, which TimerService treats as the first run.
        return settings.getLong("Timer_time", 0);
    }

    public static void setTimerTime(Context context, long time){
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Timer_time", time);
        editor.commit();
    }

    /**
     * Same as setTimerTime with the current time.
     */
    public static void updateTimerTime(Context context){
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long timeStamp = System.currentTimeMillis(); //获取UTC时间戳
        editor.putLong("Timer_time", timeStamp);
        editor.commit();
    }

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            editor.putString(key, value);
        }

        return editor.commit();
    }

    /**
     * value is the default, returned when the key is missing or reading it throws.
     */
    public static String getString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        try {
            value = prefs.getString(key, value);
        } catch (Exception e) {
        }
        return value;
    }

}
