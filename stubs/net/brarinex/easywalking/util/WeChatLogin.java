/*
 * Stand-in for the WeChat sign-in (a sign-in service, which is not rebuilt here). The app's
 * util.WeChatLogin asked the WeChat app for an authorisation and got the code back as an
 * "AUTH_ACTION" broadcast carrying "auth_code". This stand-in never signs in: login() answers at
 * once with the refused reply, an "AUTH_ACTION" broadcast without a code.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.content.Intent;

public class WeChatLogin {

    private static WeChatLogin instance;
    private Activity activity;

    public static WeChatLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        instance.activity = activity;
        return instance;
    }

    public void login() {
        activity.sendBroadcast(new Intent("AUTH_ACTION").setPackage(activity.getPackageName()));
    }
}
