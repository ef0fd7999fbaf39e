/*
 * Shows the guide layout and closes it on a click of the guide view or on any key press.
 */
package com.pridatra.videolivetv.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pridatra.videolivetv.R;

/**
 * 首次启动的操作引导，按任意键关闭
 */
public class GuidePageActivity extends BaseNoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.guide_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, so no key reaches the default handling
        // after finish.
        finish();
        return true;
    }
}
