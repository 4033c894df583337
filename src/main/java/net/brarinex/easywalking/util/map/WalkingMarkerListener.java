/*
 * Reports a marker click as handled only when the marker is in the overlays list kept by
 * OverlayClickListener, and returns false for every polyline click.
 */
package net.brarinex.easywalking.util.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;

/*
步行路线上的物标点击监听
*/
public class WalkingMarkerListener extends OverlayClickListener {

    public WalkingMarkerListener(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
