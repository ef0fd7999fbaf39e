package com.pridatra.videolivetv.utils;

import android.content.Context;

/**
 * Reads the screen width in pixels and converts dp to pixels by adding 0.5 before truncating; 3 dp
 * at density 1.5 gives 5.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
