/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * plugin glue extends: holds the context the plugin is built with.
 */
package d.a.a;

import android.content.Context;

public class an {

    protected Context a;

    public an(Context context) {
        a = context;
    }
}
