/*
 * Stand-in for Tencent Bugly crash reporting (an outside reporting service, not rebuilt here):
 * uploads nothing; it keeps what the app reports so that it can be looked at.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {

    public static final List<Throwable> POSTED = new ArrayList<>();
    public static final Map<String, String> USER_DATA = new HashMap<>();

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static synchronized void postCatchedException(Throwable throwable) {
        POSTED.add(throwable);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }
}
