/* Stand-in for the Baidu search SDK (an online service that cannot be had here): reverse geocoding answers with no address, route search with the straight line between its two points. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class BikingRouteLine {
    public static class BikingStep {
        private final List<LatLng> points;

        BikingStep(List<LatLng> points) {
            this.points = points;
        }

        public List<LatLng> getWayPoints() {
            return points;
        }
    }

    private final List<BikingStep> steps;
    private final int distance;

    BikingRouteLine(List<LatLng> points) {
        steps = Collections.singletonList(new BikingStep(points));
        distance = (int) Math.round(LatLng.distance(points.get(0), points.get(1)));
    }

    public List<BikingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return (int) Math.round(distance / RoutePlanSearch.BIKE_SPEED);
    }
}
