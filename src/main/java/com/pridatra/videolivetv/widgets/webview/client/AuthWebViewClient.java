/*
 * WebViewClient that forwards page-load completion and load errors, each with its URL, to the
 * listener given at construction.
 */
package com.pridatra.videolivetv.widgets.webview.client;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 授权页 WebViewClient：加载完成与出错时通知 WebViewErrorListener
 */
public class AuthWebViewClient extends WebViewClient {
    private final WebViewErrorListener listener;

    public AuthWebViewClient(WebViewErrorListener listener) {
        // The listener must not be null, since both callbacks call it without a check.
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(url);
    }

    /**
     * This is the older error overload that takes a code and a description; only the failing URL
     * is passed on.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        listener.showWebviewError(failingUrl);
    }
}
