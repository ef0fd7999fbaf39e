/*
 * Process-wide flag with no locking; callers must set it when the dialog opens and clear it when
 * it closes.
 */
package com.pridatra.videolivetv.utils;

/**
 * 投屏弹窗是否仍在显示，显示期间同一房间的投屏请求不再弹窗
 */
public class DialogGuard {
    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean value) {
        showing = value;
    }
}
