/*
 * Reads the app's version name, and returns an empty string if the lookup throws.
 */
package tv.panda.utils;

import android.content.Context;

public class AppUtils {

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
