/* Stand-in for the Baidu search SDK (an online service that cannot be had here): reverse geocoding answers with no address, route search with the straight line between its two points. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
