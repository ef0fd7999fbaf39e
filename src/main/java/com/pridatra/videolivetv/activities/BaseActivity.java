package com.pridatra.videolivetv.activities;

import android.support.v4.app.FragmentActivity;

/**
 * 含 Fragment 的页面基类
 */
public class BaseActivity extends FragmentActivity {
}
