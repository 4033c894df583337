/*
 * Stand-in for Tencent X5's CookieSyncManager: sync() hands on to android.webkit.CookieManager.flush().
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        return createInstance(null);
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
