/* Stand-in for the Baidu map SDK (a renderer that cannot run here): keeps what the app gives it so the app runs and a test can see it. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    Marker(MarkerOptions options) {
        super(options);
    }

    public int getZIndex() {
        return ((MarkerOptions) options).zIndex;
    }

    public String getTitle() {
        return ((MarkerOptions) options).title;
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public BitmapDescriptor getIcon() {
        return ((MarkerOptions) options).icon;
    }
}
