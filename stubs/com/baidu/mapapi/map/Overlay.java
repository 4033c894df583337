/* Stand-in for the Baidu map SDK (a renderer that cannot run here): keeps what the app gives it so the app runs and a test can see it. */
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    public final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
        }
    }
}
