/*
 * Builds a display name from the Android device model plus a fixed suffix.
 */
package tv.panda.mob.controler.base.utils;

import android.os.Build;

/**
 * Desc:设备相关
 */
public class DeviceUtil {

    /**
     * 获取当前设备ID
     */
    public static String getDeviceID() {
        return Build.MODEL + "的熊猫TV";
    }
}
