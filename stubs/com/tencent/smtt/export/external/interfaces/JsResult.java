/*
 * Stand-in for Tencent X5's JsResult: the answer to a page's JavaScript dialog, handed on to
 * android.webkit.JsResult by the stand-in WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
