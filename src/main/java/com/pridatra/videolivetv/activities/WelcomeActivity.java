/*
 * Shows the splash layout, starts MainActivity and finishes at once, so Back from the main page
 * does not return here.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pridatra.videolivetv.R;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseNoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
