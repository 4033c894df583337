/* Stand-in for the Baidu map SDK's map (a renderer that cannot run here): keeps the overlays, markers, info window, status and location it is given, and passes each marker click to every marker click listener set on it (each kept once, as the SDK does). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** What is on the map now, in the order it was added. */
    public final List<Overlay> overlays = new ArrayList<>();
    public InfoWindow infoWindow;
    public MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private MyLocationData locationData;
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(next);
            status = next;
            statusChangeListener.onMapStatusChange(next);
            statusChangeListener.onMapStatusChangeFinish(next);
        } else {
            status = next;
        }
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /** What a tap on a marker does: every marker click listener gets it (a user's touch). */
    public boolean clickMarker(Marker marker) {
        boolean handled = false;
        for (OnMarkerClickListener listener : markerClickListeners) {
            handled |= listener.onMarkerClick(marker);
        }
        return handled;
    }

    /** What a tap on the map outside the markers does. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /** The markers on the map with the given title. */
    public List<Marker> markers(String title) {
        List<Marker> found = new ArrayList<>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && (title == null || title.equals(((Marker) o).getTitle()))) {
                found.add((Marker) o);
            }
        }
        return found;
    }
}
