/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app
 * calls: the offers manager, told the user id and when the app starts and exits. No offers exist.
 */
package fsa.wes.ddt.b;

import android.content.Context;

public class b_2 {

    private static b_2 instance;

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(String userId) {
    }

    public void a() {
    }

    public void b() {
    }
}
