package com.pridatra.videolivetv.widgets.safeWebView.webview;

import android.webkit.WebChromeClient;

/**
 * 授权页使用的 WebChromeClient
 */
public class SafeWebChromeClient extends WebChromeClient {
}
