/*
 * Draws route-plan results on a BaiduMap. A walking result becomes a polyline through each step's
 * waypoints, a start marker and a bike marker whose icon follows bikeInfo's red type, and its
 * distance and duration go to BespokeFragment. A biking result becomes a polyline with a parking
 * marker at its end, and MapFragment shows the distance 700 ms later. Both results centre the map
 * on the route start and zoom in. The overlay and icon fields keep only the latest drawing, which
 * is what clearOverlays removes.
 */
package net.brarinex.easywalking.util.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.fragment.BespokeFragment;
import net.brarinex.easywalking.fragment.MapFragment;

/*
路线管理
*/
public class RouteOverlayManager implements OnGetRoutePlanResultListener {

    private BaiduMap map;
    private BespokeFragment bespokeFragment;
    private MapFragment mapFragment;
    /**
     * These point at the latest drawn overlays; a new result overwrites them without removing the
     * old ones.
     */
    private Overlay routeLine;
    private Overlay startMarker;
    private Overlay endMarker;
    private BitmapDescriptor startIcon, endIcon;
    /**
     * Read when a walking result arrives: red types 1 and 2 pick red icons, and any other type or
     * a null value keeps the default bike icon.
     */
    public BikeInfo.BikeInfoBean bikeInfo;


    public RouteOverlayManager(BaiduMap map, BespokeFragment bespokeFragment, MapFragment mapFragment) {
        this.map = map;
        this.bespokeFragment = bespokeFragment;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null result or any error ends handling here.
        if (walkingRouteResult == null
                || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Each successful result adds another marker click listener to the map.
            WalkingRouteHandler walkingRouteHandler = new WalkingRouteHandler(map);
            map.setOnMarkerClickListener(walkingRouteHandler);
            List<LatLng> points = new ArrayList<LatLng>();
            // Only the first route line is drawn, with its steps' waypoints joined in order;
            // get(0) below needs at least one point.
            final WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
            for (WalkingRouteLine.WalkingStep step : line.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
            // 添加路线
            PolylineOptions mTMapPolylineOptions = new PolylineOptions().width(10).color(MyApplication.instance.getResources().
                    getColor(R.color.main_color)).points(points);
            routeLine = map.addOverlay(mTMapPolylineOptions);
            // 添加覆盖物

            startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.center_main);
            MarkerOptions startMarkerOptions = new MarkerOptions().position(points.get(0)).icon(startIcon);
            startMarker = map.addOverlay(startMarkerOptions);

            endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_two);
            if (bikeInfo != null) {
                if (bikeInfo.getRedBike() == 1) {
                    endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_red);
                } else if (bikeInfo.getRedBike() == 2) {
                    endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_reds);
                }
            }

            MarkerOptions endMarkerOptions = new MarkerOptions().position(points.get(points.size() - 1)).icon(endIcon);
            endMarker = map.addOverlay(endMarkerOptions);
            // 设置地图状态，显示路线
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(points.get(0)).zoom(16.8f).build());

            map.setMapStatus(mapUpdate);
            map.animateMapStatus(MapStatusUpdateFactory.zoomTo(19.0f), 1000);

            if (bespokeFragment != null) {
                bespokeFragment.showDistanceAndTime(line.getDistance(), line.getDuration());
                // The same values are sent again after 1000 ms through the fragment's handler;
                // showDistanceAndTime ignores any call made while the fragment is not added.
                bespokeFragment.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bespokeFragment.showDistanceAndTime(line.getDistance(), line.getDuration());
                    }
                },1000);
                Logger.log("距离"+line.getDistance());
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    /**
     * Binds a WalkingMarkerListener to the map without adding behaviour.
     */
    private class WalkingRouteHandler extends WalkingMarkerListener {
        public WalkingRouteHandler(BaiduMap map) {
            super(map);
        }
    }


    /**
     * Binds a BikingMarkerListener to the map without adding behaviour.
     */
    private class BikingRouteHandler extends BikingMarkerListener {

        public BikingRouteHandler(BaiduMap map) {
            super(map);
        }


    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        if (bikingRouteResult == null
                || bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            BikingRouteHandler walkingRouteHandler = new BikingRouteHandler(map);
            map.setOnMarkerClickListener(walkingRouteHandler);
            final List<LatLng> points = new ArrayList<LatLng>();
            // As with walking, only the first line is used, but no start marker is drawn here.
            final BikingRouteLine line = bikingRouteResult.getRouteLines().get(0);
            for (BikingRouteLine.BikingStep step : line.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
            // 添加路线
            PolylineOptions mTMapPolylineOptions = new PolylineOptions().width(10).color(MyApplication.instance.getResources().
                    getColor(R.color.main_color)).points(points);
            routeLine = map.addOverlay(mTMapPolylineOptions);
            // 添加覆盖物

            endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.parking);
            MarkerOptions endMarkerOptions = new MarkerOptions().position(points.get(points.size() - 1)).icon(endIcon);
            // The parking marker is stored in startMarker, so endMarker still points at any marker
            // from an earlier walking result.
            startMarker = map.addOverlay(endMarkerOptions);
            // 设置地图状态，显示路线
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(points.get(0)).zoom(16.8f).build());

            map.setMapStatus(mapUpdate);
            map.animateMapStatus(MapStatusUpdateFactory.zoomTo(19.0f), 1000);

            if (mapFragment != null) {
                // After 700 ms the distance window is placed at the route end, offset by the
                // height of endIcon's bitmap, read now as clearOverlays may release the icon first.
                final int iconHeight = endIcon.getBitmap().getHeight();
                mapFragment.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapFragment.showDistanceWindow(line.getDistance(), points.get(points.size() - 1), iconHeight);
                    }
                }, 700);

            }
        }
    }

    /**
     * Must be set before a walking result arrives for the end icon to reflect the red type.
     */
    public void setBikeInfo(BikeInfo.BikeInfoBean bikeInfo) {
        this.bikeInfo = bikeInfo;
    }

    /**
     * Removes the overlays the three fields still reference and then recycles the icons; the
     * overlay references themselves are kept.
     */
    public void clearOverlays() {
        if (routeLine != null)
            routeLine.remove();
        if (startMarker != null)
            startMarker.remove();
        if (endMarker != null)
            endMarker.remove();

        recycleIcons();
    }

    /**
     * Each result builds new icons from resources, so nothing drawn later reuses a recycled one.
     */
    public void recycleIcons() {
        // Each icon is recycled and cleared when it is set.
        if (startIcon != null) {
            startIcon.recycle();
            startIcon = null;
        }
        if (endIcon != null) {
            endIcon.recycle();
            endIcon = null;
        }
    }
}
