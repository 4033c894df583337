/*
 * Stand-in for Tencent X5's WebViewClient: the callbacks the app overrides, called by the
 * stand-in WebView from the android.webkit client it hands on to.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
