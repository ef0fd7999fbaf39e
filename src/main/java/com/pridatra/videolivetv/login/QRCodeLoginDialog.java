/*
 * Dialog that hosts a QR-code login layout. The login type given to the constructor is passed to
 * the layout in onCreate, a QR code is requested each time the dialog is shown, and a ResultEvent
 * with code 0 that arrives on the main thread closes it. The dialog is subscribed to the default
 * EventBus only while it is attached to a window.
 */
package com.pridatra.videolivetv.login;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.ResultEvent;
import com.pridatra.videolivetv.widgets.LoginQRCodeLayout;

public class QRCodeLoginDialog extends Dialog {

	private LoginQRCodeLayout qrCodeLayout;

	public int loginType = 0;

	public QRCodeLoginDialog(Context context) {
		super(context, R.style.QRCodeLoginDialog);
	}

	public QRCodeLoginDialog(Context context, int type) {
		super(context, R.style.QRCodeLoginDialog);
		this.loginType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_qrcode);

		qrCodeLayout = (LoginQRCodeLayout) findViewById(R.id.dialog_login_qrcode_view);
		qrCodeLayout.setLoginType(loginType);
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the dialog on its first show, so onCreate has
		// already set qrCodeLayout.
		qrCodeLayout.getQRCode();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ResultEvent event){
		if(event != null){
			// code 0 means the login succeeded
			if(event.code == 0){
				dismiss();
			}
		}
	}
}
