/*
 * Thin pass-through to android.util.Log: each method forwards the tag and message to the Log call
 * of the same level. Nothing filters them, so every message is written.
 */
package tv.panda.mob.controler.base.utils;

import android.util.Log;

public class PandaLog {

    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;
    private static final int LEVEL = 5;

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}
