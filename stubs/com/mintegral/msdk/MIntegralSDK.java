/*
 * Stand-in for the Mintegral ad SDK (an ad service, not rebuilt here): takes the app id and key
 * and initialises nothing; no ad is ever served.
 */
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private boolean initialised;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        initialised = configuration != null;
    }

    public boolean isInitialised() {
        return initialised;
    }
}
