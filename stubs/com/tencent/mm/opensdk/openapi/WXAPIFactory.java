/*
 * Stand-in for the WeChat open SDK's WXAPIFactory, a billing service that can't be had here. There
 * is no WeChat client on this machine, so isWXAppInstalled() answers false and nothing is paid.
 * Only a test's own call to setInstalled() may make it answer true; sendReq then keeps the request
 * (lastReq) and pays nothing: no payment result ever comes back from it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean installed;

    /** The last request sent through sendReq. */
    public static volatile BaseReq lastReq;

    /** For tests only. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }
}
