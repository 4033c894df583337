/*
 * Stand-in for Tencent's X5 web core (TBS). There is no X5 core here: the stand-in WebView of this
 * package hands on to android.webkit, so initialisation reports the system core at once.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
