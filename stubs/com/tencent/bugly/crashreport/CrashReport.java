// Stand-in for Tencent Bugly's CrashReport (not served by any registry): initCrashReport does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
