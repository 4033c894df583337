/*
 * Abstract base for objects that take marker and polyline clicks from a BaiduMap. It keeps the map
 * and starts with empty lists for overlay options and overlays; the map and overlay list are
 * visible to the package.
 */
package net.brarinex.easywalking.util.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/*
当前页面显示物标点击监听
*/
public abstract class OverlayClickListener implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener {

    BaiduMap map = null;
    private List<OverlayOptions> overlayOptions = null;
    List<Overlay> overlays = null;

    public OverlayClickListener(BaiduMap baiduMap) {
        this.map = baiduMap;

        if (overlayOptions == null) {
            overlayOptions = new ArrayList<>();
        }

        if (overlays == null) {
            overlays = new ArrayList<>();
        }
    }

}
