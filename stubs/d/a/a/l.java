/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * plugin glue reads: the SDK keeps the package its plugins load from hidden, so it is null here and
 * no plugin loads (the glue catches the failure).
 */
package d.a.a;

import android.content.Context;

public class l {

    public static String a(Context context) {
        return null;
    }
}
