/* Stand-in for the Baidu search SDK (an online service that cannot be had here): reverse geocoding answers with no address, route search with the straight line between its two points. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }

    /** No address service here: always empty. */
    public String getAddress() {
        return "";
    }
}
