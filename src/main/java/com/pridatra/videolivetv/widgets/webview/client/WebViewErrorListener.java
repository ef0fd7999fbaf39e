/*
 * Callbacks that receive the URL of a page that finished loading or failed.
 */
package com.pridatra.videolivetv.widgets.webview.client;

/**
 * 网页加载结果回调
 */
public interface WebViewErrorListener {
    void showWebviewError(String url);

    void onPageFinished(String url);
}
