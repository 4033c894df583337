/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app
 * calls: the floating badge's text, colour and visibility. No badge is drawn.
 */
package fsa.wes.ddt.b;

import android.content.Context;

public class a_2 {

    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String text) {
    }

    public void a(int color) {
    }

    public void a(boolean visible) {
    }
}
