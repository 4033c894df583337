/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app
 * calls: the SDK entry that takes the app id and secret. It initialises nothing.
 */
package fsa.wes.ddt;

import android.content.Context;

public class a_2 {

    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String appId, String appSecret, boolean testMode) {
    }
}
