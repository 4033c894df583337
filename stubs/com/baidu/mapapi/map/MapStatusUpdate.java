/* Stand-in for the Baidu map SDK (a renderer that cannot run here): keeps what the app gives it so the app runs and a test can see it. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus from) {
        return new MapStatus(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
    }
}
