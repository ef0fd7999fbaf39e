/*
 * Runs an OAuth authorize page inside a WebView for the calling activity. onCreate reads the
 * client id, redirect URI, response type and state from the launching intent and builds the
 * authorize URL. setupWebView then copies the account's cookies into the WebView store and loads
 * the page. The page reports back through the JavaScript bridge: onLogin stores a token,
 * onOauthComplete returns code and state as the activity result, and onOauthErr shows the error
 * view. The loading, error and page views are switched between by the load callbacks. All WebView
 * cookies are cleared when the screen is destroyed.
 */
package com.pridatra.videolivetv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.account.CookieHeaderUtil;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.utils.DeviceInfo;
import com.pridatra.videolivetv.utils.LogUtils;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.widgets.safeWebView.webview.SafeWebChromeClient;
import com.pridatra.videolivetv.widgets.webview.client.AuthWebViewClient;
import com.pridatra.videolivetv.widgets.webview.client.WebViewErrorListener;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import tv.panda.network.ServerSetting;

public class AuthWebActivity extends BaseNoFragmentActivity implements
		View.OnClickListener, WebViewErrorListener {
	/**
	 * These keys name both the intent extras read in onCreate and the query parameters of the
	 * authorize URL; K_STATE also keys the state in the result intent.
	 */
	private final String K_RESPONSE_TYPE = "response_type";
	private final String K_STATE = "state";
	private final String K_CLIENT_ID = "client_id";
	private final String K_REDIRECT_URI = "redirect_uri";
	private final String K_PLAT = "_plat";
	private final String K_PLAT_VALUE = "tv";
	/**
	 * Copied from the intent extras; an extra that is absent stays null.
	 */
	private String state, redirectUri, responseType, clientId;
	private String authUrl;
	private View loadingView;
	private View loadingErrorView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_web);
		try {
			Intent intent = getIntent();
			if (intent != null) {
				clientId = intent.getStringExtra(K_CLIENT_ID);
				redirectUri = intent.getStringExtra(K_REDIRECT_URI);
				responseType = intent.getStringExtra(K_RESPONSE_TYPE);
				state = intent.getStringExtra(K_STATE);
			}
			authUrl = buildAuthUrl(clientId, redirectUri, responseType, state);
			if (TextUtils.isEmpty(authUrl)) {
				finish();
				return;
			}

			setupWebView();

		} catch (Exception e) {

		}
	}

	private String buildAuthUrl(String clientId, String redirectUri,
			String responseType, String state) {
		// Parameters go in a fixed order, and each value except the constant platform marker is
		// URL-encoded; e.g. client a, redirect b, type code, state s gives
		// ?client_id=a&redirect_uri=b&_plat=tv&response_type=code&state=s.
		StringBuilder sb = new StringBuilder("https://open.video-live.example/oauth/authorize?");
		sb.append(K_CLIENT_ID).append("=").append(ApiUrls.urlEncode(clientId)).append("&")
				.append(K_REDIRECT_URI).append("=").append(ApiUrls.urlEncode(redirectUri))
				.append("&")
				.append(K_PLAT).append("=").append(K_PLAT_VALUE).append("&")
				.append(K_RESPONSE_TYPE).append("=").append(ApiUrls.urlEncode(responseType))
				.append("&").append(K_STATE).append("=").append(ApiUrls.urlEncode(state));

		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	private void setupWebView() {
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.VISIBLE);
		loadingErrorView = findViewById(R.id.layout_loading_error);
		webView = (WebView) findViewById(R.id.webview);
		// The page stays hidden behind the loading view until onPageFinished reveals it.
		webView.setVisibility(View.INVISIBLE);
		webView.setWebChromeClient(new SafeWebChromeClient());
		webView.setWebViewClient(new AuthWebViewClient(this));
		WebSettings wSet = webView.getSettings();
		wSet.setDatabaseEnabled(true);
		wSet.setDomStorageEnabled(true);
		wSet.setDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		StringBuilder sbUserAgent = new StringBuilder();
		sbUserAgent.append(wSet.getUserAgentString());
		// The page sees the default agent string followed by a space, a fixed app marker, a slash
		// and the installed version name.
		sbUserAgent.append(" ").append("pandatv").append("/")
				.append(DeviceInfo.getVersionName(getApplicationContext()));
		wSet.setUserAgentString(sbUserAgent.toString());

		// Only the methods marked @JavascriptInterface below (onLogin, onOauthComplete,
		// onOauthErr) are callable from page script under this name.
		webView.addJavascriptInterface(this, "pandaClient");

		// Cookies are written before loadUrl so that the first request for the authorize page
		// already carries them.
		syncCookies();

		webView.loadUrl(ServerSetting.apply(authUrl));

		loadingErrorView.setOnClickListener(this);
	}
    
    @SuppressWarnings("deprecation")
    private Map<String, String> syncCookies() {
        AccountManager accountManager = LiveTVApplication.getAccountManager();

        if (accountManager == null) {
            return null;
        }

        List<Cookie> cookies = accountManager.getCookies();
        // sync cookie
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        SystemClock.sleep(1000);
        // sync cookies
        for (Cookie c : cookies) {
            StringBuilder sb = new StringBuilder();
            sb.append(c.name()).append("=").append(c.value()).append(";domain=").append(c.domain());
            cookieManager.setCookie(c.domain(), sb.toString());
        }
        CookieSyncManager.getInstance().sync();

        return CookieHeaderUtil.toCookieHeaderMap(cookies);
    }
	

	@Override
	public void showWebviewError(String failUrl) {
		webView.setVisibility(View.GONE);
		loadingView.setVisibility(View.INVISIBLE);
		loadingErrorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(String url) {
		loadingErrorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		// The page is made visible 200 ms after the loading and error views are hidden.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_loading_error:
			reloadPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the screen back into its loading state before reloading. onPageFinished or
	 * showWebviewError then decides what is shown. Used by error-view clicks and by the Menu/Start
	 * keys.
	 */
	private void reloadPage() {
		webView.setVisibility(View.GONE);
		loadingErrorView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		webView.reload();
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	@Override
	protected void onDestroy() {
		// This removes the account cookies that syncCookies copied in, along with any cookies the
		// login page set.
		AuthWebActivity.clearCookies(AuthWebActivity.this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void syncCookie(Context context, String url) {
		try {
			
			LogUtils.d("Alex: webView.syncCookie.url", url);
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String newValue = cookieManager.getCookie(url);
			if (newValue != null) {
				LogUtils.d("Alex: webView.syncCookieOutter.oldCookie", newValue);
				AccountManager accountManager = LiveTVApplication.getAccountManager();
				accountManager.updateCookie(newValue);
			}
		} catch (Exception e) {
			LogUtils.e("Alex: webView.syncCookie failed", e.toString());
		}
	}

	@JavascriptInterface
	public String onLogin(final String token) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				syncCookie(getApplicationContext(), ServerSetting.apply("https://video-live.example"));
				// Cookies are copied back even for an empty token. onLoginSuccess runs only when
				// saveToken returns 0, while refreshLoginState runs for any non-empty token.
				if (!TextUtils.isEmpty(token)) {
					final AccountManager accountManager = LiveTVApplication.getAccountManager();
					if (accountManager.getTokenManager().saveToken(token) == 0) {
						accountManager.onLoginSuccess();
					}
					accountManager.refreshLoginState();
				}
			}
		});
		return "true";
	}

	@JavascriptInterface
	public void onOauthComplete(String code, String state) {
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.putExtra(K_STATE, state);
		setResult(RESULT_OK, intent);
		finish();
	}

	@JavascriptInterface
	public void onOauthErr(String err, String info) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(err)) {
			sb.append(err).append(": ");
		}
		if (!TextUtils.isEmpty(info)) {
			sb.append(info);
		}
		String message = sb.toString();
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.getInstance(getApplicationContext()).show(message);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.GONE);
				loadingView.setVisibility(View.INVISIBLE);
				loadingErrorView.setVisibility(View.VISIBLE);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
			reloadPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
