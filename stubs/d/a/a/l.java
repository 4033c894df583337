/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * plugin glue reads: the package the plugins would be loaded from.
 */
package d.a.a;

import android.content.Context;

public class l {

    public static String a(Context context) {
        return context.getPackageName() + ".offers.";
    }
}
