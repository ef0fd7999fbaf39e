/*
 * Only shows the activity_details layout.
 */
package com.pridatra.videolivetv.activities;

import android.app.Activity;
import android.os.Bundle;

import com.pridatra.videolivetv.R;

public class DetailsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
	}
}
