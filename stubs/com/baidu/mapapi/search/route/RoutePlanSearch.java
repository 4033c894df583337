/* Stand-in for the Baidu search SDK (an online service that cannot be had here): reverse geocoding answers with no address, route search with the straight line between its two points. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    /** Walking and cycling speeds used for the durations, in metres per second. */
    static final double WALK_SPEED = 1.2, BIKE_SPEED = 4.0;
    private OnGetRoutePlanResultListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    static List<LatLng> line(PlanNode from, PlanNode to) {
        return Arrays.asList(from.location, to.location);
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult(new WalkingRouteLine(line(option.from, option.to)));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult(new BikingRouteLine(line(option.from, option.to)));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
