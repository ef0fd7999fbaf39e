/*
 * Shows a channel's live listing under a title taken from the "activity_title" extra, with
 * refresh, search and account buttons. The listing lives in a ChannelLiveFragment declared in the
 * layout. Refresh, and the Menu/Start keys, ask the fragment to refresh. Search opens
 * SearchRoomActivity. Account opens ProfileActivity when logged in and a QR-code login dialog
 * otherwise.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.fragments.ChannelLiveFragment;
import com.pridatra.videolivetv.login.QRCodeLoginDialog;

public class ChannelItemActivity extends BaseActivity implements View.OnClickListener {

	private ChannelLiveFragment channelFragment;

	private TextView titleView;

	private ImageView searchButton;
	private ImageView refreshButton;
	private ImageView accountButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_item);
		initViews();

	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.channel_item_title_tv);
		String title = getIntent().getStringExtra("activity_title");
		titleView.setText(title);

		refreshButton = (ImageView) findViewById(R.id.iv_search_refresh);
		searchButton = (ImageView) findViewById(R.id.iv_search_search);
		accountButton = (ImageView) findViewById(R.id.iv_search_account);
		refreshButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		accountButton.setOnClickListener(this);

		// This is looked up after setContentView. onClick and onKeyDown use it without a null
		// check, so the layout must declare this fragment id.
		channelFragment = (ChannelLiveFragment) getSupportFragmentManager().findFragmentById(R.id.channel_view_fragment);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_refresh: {
			channelFragment.onRefresh();
			break;
		}
		case R.id.iv_search_search: {
			Intent intent = new Intent(this, SearchRoomActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.iv_search_account: {
            AccountManager accountManager = LiveTVApplication.getAccountManager();
            if (accountManager.isLoggedIn()) {
                // intent to ProfileActivity
				Intent itProfile = new Intent(this, ProfileActivity.class);
				startActivity(itProfile);
			} else {
				QRCodeLoginDialog loginDialog = new QRCodeLoginDialog(this);
				loginDialog.show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (refreshButton.isFocused()) {
			super.onBackPressed();
		} else {
			refreshButton.requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so the key doesn't also reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
			channelFragment.onRefresh();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
