/*
 * Stand-in for Tencent X5's WebChromeClient: the callbacks the app overrides, called by the
 * stand-in WebView from the android.webkit client it hands on to.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
