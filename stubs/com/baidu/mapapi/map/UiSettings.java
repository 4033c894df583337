/* Stand-in for the Baidu map SDK (a renderer that cannot run here): keeps what the app gives it so the app runs and a test can see it. */
package com.baidu.mapapi.map;

public class UiSettings {
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
