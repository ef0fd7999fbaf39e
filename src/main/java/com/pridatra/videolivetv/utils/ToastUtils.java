/*
 * Shows short toasts through one cached instance bound to the application context, so a passed-in
 * activity is not retained.
 */
package com.pridatra.videolivetv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils instance;
    private final Context context;

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastUtils getInstance(Context context) {
        // The cached instance is replaced only when the caller's application context differs from
        // the stored one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ToastUtils(context);
        }
        return instance;
    }

    public void show(int resId) {
        show(context.getString(resId));
    }

    public void show(CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
