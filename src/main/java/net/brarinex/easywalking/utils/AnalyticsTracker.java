package net.brarinex.easywalking.utils;

import android.content.Context;

import java.util.Map;

import net.brarinex.easywalking.util.Logger;

/**
 * Records a named app event with its attributes. The analytics service it reported to can't be had
 * here, so the event goes to the app's log.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void track(Context context, Map<String, Object> attributes, String event) {
        Logger.log("event " + event + " " + attributes);
    }
}
