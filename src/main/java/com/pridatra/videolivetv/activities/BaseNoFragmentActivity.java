package com.pridatra.videolivetv.activities;

import android.app.Activity;

/**
 * 不含 Fragment 的页面基类
 */
public class BaseNoFragmentActivity extends Activity {
}
