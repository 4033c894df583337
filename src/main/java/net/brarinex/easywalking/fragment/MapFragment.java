/*
 * Shows the main bike map: it locates the user, reverse-geocodes the first fix, then requests
 * bikes, parking points, fences and city lists. Their replies all come back through the shared
 * handler, keyed by message code, and are drawn as markers, dotted polylines and polygons. Marker
 * taps use the marker's z-index as the index into bikeList or parkingList, so drawing order and
 * list order must stay aligned. Taps start walking or biking route searches whose results
 * RouteOverlayManager draws. firstLocate gates the one-time location work, and onResume, relocate
 * and connectivity broadcasts call locate again while it is set. A finished map pan of 250 or more
 * by AppUtils.getDistance from lastLocation reloads nearby bikes.
 */
package net.brarinex.easywalking.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.task.TaskSelectActivity;
import net.brarinex.easywalking.activity.vip.BuySuccessActivity;
import net.brarinex.easywalking.activity.vip.BuyVipActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.sensor.OrientationSensor;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.City;
import net.brarinex.easywalking.been.Fance;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Parking;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.util.map.RouteOverlayManager;
import net.brarinex.easywalking.helper.gate.AdvertChecker;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.CyclingView;
import net.brarinex.easywalking.util.ImageUtil;
import net.brarinex.easywalking.util.LocationHelper;
import net.brarinex.easywalking.util.PopupManager;
import net.brarinex.easywalking.util.ResponseParser;
import net.brarinex.easywalking.view.ClickImageView;
import net.brarinex.easywalking.view.HelpDialog;
import net.brarinex.easywalking.view.MessageDialog;

public class MapFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener {
    /**
     * One button is reused as the view of every distance InfoWindow; showDistanceWindow only
     * replaces its text.
     */
    private Button popButton;//浮标
    /**
     * Non-null while a distance bubble is on the map; parking marker taps are ignored and a map
     * click clears it, zooms out and redraws parking markers.
     */
    private InfoWindow infoWindow;
    private MapView mapView;//地图
    public BaiduMap baiduMap;
    private CyclingView bikeSelector;
    private ClickImageView gfycButton;
    private ClickImageView vipButton;
    private ClickImageView adButton;
    /**
     * Indexed by parking marker z-index in the marker click listener, so it must match the order
     * drawParkingMarkers used.
     */
    private List<Parking.ParkingBean> parkingList;//泊车点
    /**
     * Indexed by bike marker z-index; replaced on each successful bike reply even when markers are
     * not redrawn.
     */
    private List<BikeInfo.BikeInfoBean> bikeList;
    private RoutePlanSearch routeSearch = null;//路线搜索
    /**
     * True until the first location message with data; handler case 0 clears it, and relocate sets
     * it again to repeat the one-time work.
     */
    private boolean firstLocate = true;
    /**
     * Holds the last icon created by any draw method; each draw overwrites it and onDestroy
     * recycles whatever is left.
     */
    private BitmapDescriptor markerIcon;
    private GeoCoder geoCoder = null;
    /**
     * Starts as the first fix, then is replaced by the map centre after every finished pan, so
     * walking routes may start from the panned centre.
     */
    private LatLng currentLocation;
    /**
     * When false, routeToBike takes its start from the stored cycle_latitude/cycle_longtitude
     * preferences instead of currentLocation; a bike marker tap sets it back to true.
     */
    public boolean useCurrentLocation = true;
    /**
     * Parsed from the code 20043 reply and read by all four fence drawing methods.
     */
    private Fance fence = null;
    /**
     * Centre at the last bike reload; pans are measured against it, and it is null until the first
     * fix.
     */
    private LatLng lastLocation;
    /**
     * Markers added by drawBikeMarkers, so clearBikeMarkers can take them off the map.
     */
    private List<Marker> bikeMarkers = new ArrayList<Marker>();
    private List<Marker> parkingMarkers = new ArrayList<Marker>();
    private ImageView centerImage;
    private MainActivity mainActivity;
    /**
     * Started in onStart and stopped in onStop, so heading updates only arrive while the fragment
     * is visible.
     */
    OrientationSensor orientationSensor;
    /**
     * Receives walking and biking route results from routeSearch and owns the route overlays
     * cleared on map taps.
     */
    public RouteOverlayManager routePlanListener;

    /**
     * Each new MessageDialog is given the previous one as its first argument.
     */
    public MessageDialog dialog;//警告对话框

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 百度定位的回调
                case 0:
                    // Missing location data means the fix failed: the locating progress is hidden
                    // and the location dialog is shown instead.
                    if (baiduMap == null || baiduMap.getLocationData() == null) {
                        dismissProgress();
                        LocationHelper.getInstance().showLocationDialog();
                        break;
                    }
                    if (firstLocate) {
                        firstLocate = false;
                        // Both fields get the same fix so that the first pan is measured from the
                        // user's own position.
                        lastLocation = currentLocation = new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude);
                        // The reverse-geocode result, in onGetReverseGeoCodeResult, is what starts
                        // bike loading.
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLocation));
                        loadCityList();
                        loadVipCityList();
                    }
                    // Checked on every location callback, not only the first; when LocationHelper
                    // reports the position out of range, parking is reloaded around it.
                    if (LocationHelper.getInstance().isOutOfRange(baiduMap.getLocationData().longitude, baiduMap.getLocationData().latitude)) {
                        loadParkingNear(baiduMap.getLocationData().longitude, baiduMap.getLocationData().latitude);
                    }
                    break;
                // 获取单车回调
                case HandlerConstant.GET_CARLIST_SUCCESS:
                    BikeInfo bikeInfo = (BikeInfo) msg.obj;
                    if (bikeInfo != null) {
                        if (bikeInfo.isSussess()) {
                            bikeList = bikeInfo.getData();
                            // While routeRecording is not 0 the list is kept but no bike markers
                            // are drawn.
                            if (AppConfig.routeRecording == 0) {
                                drawBikeMarkers();
                            }
                        } else {
                           showToast(bikeInfo.getMsg());
                        }
                    }
                    break;
                // The toast needs getString, which requires the fragment to be attached.
                case HandlerConstant.REQUST_ERROR:
                    if (isAdded()) {
                       showToast(getString(R.string.http_error));
                    }
                    break;
                // 获取电子围栏回调
                case 20043:
                    try {
                        // The reply arrives as a raw string; any parse or JSON failure is printed
                        // and leaves fence and the map unchanged.
                        HttpBaseBean parkingBase = ResponseParser.parseHttpBase((String) msg.obj);
                        if (parkingBase != null) {
                            if (parkingBase.isSussess()) {
                                fence = MyApplication.gson.fromJson(parkingBase.getContent(), Fance.class);
                                drawFences();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 获取泊车点回调
                case 20044:
                    try {
                        // A failed cast or parse here is caught and printed, so parkingList keeps
                        // its previous value.
                        Parking parking = (Parking) msg.obj;
                        if (parking != null) {
                            if (parking.isSussess()) {
                                parkingList = parking.getData();
                                drawParkingMarkers();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 城市列表的回调
                case 20101:
                    // Shows the task buoy for the first city whose status is "启用" and whose name
                    // is contained in the stored city or district name; for example a city_name of
                    // "X市" matches an entry named "X". Nothing here hides the buoy again.
                    City city = (City) msg.obj;
                    if (city != null) {
                        String cityName = MyApplication.prefs.getString("city_name");
                        String distictName = MyApplication.prefs.getString("district_name");
                        // 判断当前城市是否显示任务浮标
                        for (int i = 0; i < city.getCity().size(); i++) {
                            City.CityBean cityBean = city.getCity().get(i);
                            if (cityBean.getStatus().equals("启用")) {
                                if (cityName.contains(cityBean.getName()) || distictName.contains(cityBean.getName())) {
                                    adButton.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // 城市列表的回调
                case 20102:
                    City cityList = (City) msg.obj;
                    if (cityList != null) {
                        // Reset before the scan so a previous result does not carry over; it
                        // becomes true only when a city with status "关闭" matches, and onClick
                        // reads it for the VIP button.
                        MyApplication.prefs.put("is_show_vip", false);
                        String cityName = MyApplication.prefs.getString("city_name");
                        String distictName = MyApplication.prefs.getString("district_name");
                        // 判断城市是否需要显示vip
                        for (int i = 0; i < cityList.getCity().size(); i++) {
                            City.CityBean cityBean = cityList.getCity().get(i);
                            if (cityBean.getStatus().equals("关闭")) {
                                if (cityName.contains(cityBean.getName()) || distictName.contains(cityBean.getName())) {
                                    MyApplication.prefs.put("is_show_vip", true);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 复制自定义地图样式文件到本地
        ImageUtil.copyCustomMapStyle(activity, "custom_config_1009.json");
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; initMap later reads its bespokeFragment and
        // mapFragment fields.
        mainActivity = (MainActivity) activity;
        popButton = new Button(activity);
        popButton.setBackgroundResource(R.mipmap.parking_pop);
        // Drops stored parking coordinates so they reappear only after loadParkingNear runs in
        // this fragment's lifetime.
        MyApplication.prefs.remove("p_latitude");
        MyApplication.prefs.remove("p_longtitude");
        // 注册网络状态监听器
        registerNetworkReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) mView.findViewById(R.id.baiduMap_main);
        centerImage = (ImageView) mView.findViewById(R.id.img_am_center);
        gfycButton = (ClickImageView) mView.findViewById(R.id.img_main_gfyc);
        adButton = (ClickImageView) mView.findViewById(R.id.img_main_advertisementbuoy);
        vipButton = (ClickImageView) mView.findViewById(R.id.img_vip);
        mView.findViewById(R.id.img_main_phone).setOnClickListener(this);
        mView.findViewById(R.id.img_main_location).setOnClickListener(this);
        vipButton.setOnClickListener(this);
        gfycButton.setOnClickListener(this);
        // The task buoy is an animated GIF loaded by Glide, but it stays hidden until a matching
        // city arrives in reply 20101.
        Glide.with(getContext()).load(R.mipmap.ic_task).asGif().into(adButton);
        adButton.setOnClickListener(this);
        MapView.setMapCustomEnable(true);
        // initMap needs mapView from this inflated layout, and initOrientation must run before
        // onStart, which starts the sensor.
        initMap();
        initOrientation();
        loadVipImage();
        return mView;
    }

    private void loadVipImage() {
        // 显示vip入口
        if (AdvertChecker.hasActiveAdvert(8)) {
            vipButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load("http://ui.vendor.example/hyk/pay/20vip.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(vipButton);
        }
    }

    /**
     * Empty hook with no body; calling it has no effect.
     */
    public void onBikeRefresh() {
    }

    /**
     * Empty hook with no body, like onBikeRefresh.
     */
    public void onParkingRefresh() {
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);//根据经纬度获取详细地址
        routeSearch = RoutePlanSearch.newInstance();//创建路线规划
        //路线规划结果的监听器
        routePlanListener = new RouteOverlayManager(baiduMap, mainActivity.bespokeFragment, mainActivity.mapFragment);
        routeSearch.setOnGetRoutePlanResultListener(routePlanListener);
        baiduMap.setOnMapStatusChangeListener(new MapStatusListener());//移动地图的监听器
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker mark) {
                if (mark != null) {
                    // The z-index set at drawing time is the index into bikeList or parkingList,
                    // chosen by the marker title.
                    int num = mark.getZIndex();
                    switch (mark.getTitle()) {
                        case "bikeIcon":
                            //点击单车图标
                            BikeInfo.BikeInfoBean bikeInfoBean = bikeList.get(num);
                            if (bikeInfoBean != null) {
                                // Bikes of type 2 only show a message dialog and open no bike
                                // info; any other type resets useCurrentLocation and hands the
                                // bike to bikeSelector.
                                if (bikeInfoBean.getBiketype() == 2) {
                                    //不支持预约
                                    dialog = new MessageDialog(dialog, activity, getString(R.string.this_vehicle_too_hot_first_come_first_do_not_support_the_appointment), getString(R.string.confirm)
                                            , null, null, null);
                                    dialog.show();
                                }else{
                                    useCurrentLocation = true;
                                    bikeSelector.showBikeInfo(bikeInfoBean);
                                }
                            }

                            break;
                        case "parkIcon":
                            //点击停车点图标
                            if (infoWindow == null) {
                                //因为有多个泊车点，所以要根据下标进行路线规划
                                if (parkingList != null) {
                                    Parking.ParkingBean parkingBean = parkingList.get(num);
                                    if (parkingBean != null)
                                        routeBikingTo(Double.parseDouble(parkingBean.getLatitude()), Double.parseDouble(parkingBean.getLongitude()));
                                }
                            }
                            break;
                    }
                }
                // Returning true consumes every marker click, including titles matched by neither
                // case.
                return true;
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {
                //点击地图
                centerImage.setVisibility(View.VISIBLE);
                // Any tap on empty map clears the current route and shows the centre pin again.
                routePlanListener.clearOverlays();
                // Bike progress is hidden only in recording states 0 and 4.
                if (AppConfig.routeRecording == 0 || AppConfig.routeRecording == 4) {
                    bikeSelector.hideProgress();
                }
                if (infoWindow != null) {
                    baiduMap.hideInfoWindow();
                    infoWindow = null;
                    routePlanListener.clearOverlays();
                    // Closing a bubble also zooms to 18 over 500 ms and redraws parking markers,
                    // which removes the old ones first.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18), 500);
                    drawParkingMarkers();
                }

            }


            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
        });
    }

    /**
     * 显示距离泊车点的浮标
     *
     * @param num  距离（米）
     * @param loc  浮标位置
     * @param size 浮标的纵向偏移
     */
    public void showDistanceWindow(int num, LatLng loc, int size) {
        // For num 120 the text is the length string, then "120", then the meter string; size is
        // negated before it becomes the window's y offset.
        popButton.setText(getString(R.string.length) + num + getString(R.string.meter));
        infoWindow = new InfoWindow(popButton, loc, -size);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 绘制电子围栏
     */
    private void drawBigFences() {
        // Requires fence to be non-null, which drawFences checks. Each ring is a list of
        // [longitude, latitude] pairs, so index 1 is read as latitude and index 0 as longitude.
        List<LatLng> points = null;
        if (fence.getBigFence() != null) {
            for (int i = 0; i < fence.getBigFence().size(); i++) {
                points = new ArrayList<LatLng>();
                for (int k = 0; k < fence.getBigFence().get(i).size(); k++) {
                    points.add(new LatLng(fence.getBigFence().get(i).get(k).get(1), fence.getBigFence().get(i).get(k).get(0)));
                }
                markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_road_red_arrow);
                //虚线
                List<BitmapDescriptor> fences = new ArrayList<BitmapDescriptor>();
                fences.add(markerIcon);
                List<Integer> fenceIndex = new ArrayList<Integer>();
                fenceIndex.add(0);
                // Each ring becomes a dotted polyline 15 wide at z-index 2, with every segment
                // using texture index 0, the red-arrow icon.
                OverlayOptions mOverlayOptionsFence = new PolylineOptions().width(15).points(points).dottedLine(true).customTextureList(fences).textureIndex(fenceIndex).zIndex(2);
                baiduMap.addOverlay(mOverlayOptionsFence);

            }
        }
    }

    /**
     * 绘制泊车点的mark
     */
    private void drawParkingMarkers() {
        // With no parking list nothing is removed or drawn; otherwise the old markers are removed
        // before new ones are added.
        if (parkingList != null) {
            //删除已经显示的泊车点Marker
            for (int i = 0; i < parkingMarkers.size(); i++) {
                if (parkingMarkers.get(i) != null) {
                    parkingMarkers.get(i).remove();
                }
            }
            markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.parking);
            for (int i = 0, size = parkingList.size(); i < size; i++) {
                // zIndex(i) stores the list position that the marker click listener uses to look
                // up the parking point.
                OverlayOptions mOverlayOptionsMarker = new MarkerOptions().title("parkIcon").position(new LatLng(Double.parseDouble(parkingList.get(i).getLatitude()), Double.parseDouble(parkingList.get(i).getLongitude()))).icon(markerIcon).zIndex(i);
                Marker parkingMarker = (Marker) baiduMap.addOverlay(mOverlayOptionsMarker);
                parkingMarkers.add(parkingMarker);
            }
        }
    }

    /**
     * 清除地图覆盖物
     */
    public void clearMap() {
        // Removes every overlay, including fences, routes and markers; it is skipped before
        // initMap has set baiduMap.
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    /**
     * 绘制停车区
     */
    private void drawParkAreas() {
        List<LatLng> points = null;
        // Same [longitude, latitude] layout as the big fence; each area is a filled polygon with a
        // 7-wide stroke.
        if (fence.getParkArea() != null) {
            for (int i = 0, size = fence.getParkArea().size(); i < size; i++) {
                points = new ArrayList<LatLng>();
                for (int k = 0, listSize = fence.getParkArea().get(i).size(); k < listSize; k++) {
                    points.add(new LatLng(fence.getParkArea().get(i).get(k).get(1), fence.getParkArea().get(i).get(k).get(0)));
                }
                OverlayOptions ooPolygon = new PolygonOptions().points(points).stroke(new Stroke(7, 0xAA73B69B)).fillColor(0x8AD6EADF);
                baiduMap.addOverlay(ooPolygon);
            }
        }
    }

    /**
     * 绘制未开放区
     */
    private void drawForbidAreas() {
        List<LatLng> points = null;
        // Same pair layout as the park areas; only the stroke and fill colours differ.
        if (fence.getForbidArea() != null) {
            for (int i = 0, p = fence.getForbidArea().size(); i < p; i++) {
                points = new ArrayList<LatLng>();
                for (int k = 0, j = fence.getForbidArea().get(i).size(); k < j; k++) {
                    points.add(new LatLng(fence.getForbidArea().get(i).get(k).get(1), fence.getForbidArea().get(i).get(k).get(0)));
                }
                OverlayOptions ooPolygon = new PolygonOptions().points(points).stroke(new Stroke(7, 0xAAF9DA14)).fillColor(0x8AF0EEE1);
                baiduMap.addOverlay(ooPolygon);
            }
        }
    }

    /**
     * 绘制禁停区
     */
    private void drawSuperblocks() {
        List<LatLng> points = null;
        // Same pair layout as the other areas, drawn with their own stroke and fill colours.
        if (fence.getSuperblock() != null) {
            for (int i = 0, p = fence.getSuperblock().size(); i < p; i++) {
                points = new ArrayList<LatLng>();
                for (int k = 0, j = fence.getSuperblock().get(i).size(); k < j; k++) {
                    points.add(new LatLng(fence.getSuperblock().get(i).get(k).get(1), fence.getSuperblock().get(i).get(k).get(0)));
                }
                OverlayOptions ooPolygon = new PolygonOptions().points(points).stroke(new Stroke(7, 0xAAEE4D4C)).fillColor(0x8AEED4D5);
                baiduMap.addOverlay(ooPolygon);
            }
        }
    }

    /**
     * 绘制单车点
     */
    private void drawBikeMarkers() {
        BikeInfo.BikeInfoBean bikeBean;
        // Old bike markers are removed first, so each reply fully replaces the bike layer.
        clearBikeMarkers();
        for (int i = 0, size = bikeList.size(); i < size; i++) {
            bikeBean = bikeList.get(i);
            // A null entry stops the loop, so bikes after it are not drawn at all.
            if (bikeBean == null) {
                break;
            }
            // Icon priority is redBike 1, then redBike 2, then biketype 2, then the default; a
            // bike with redBike 0 and biketype 2 gets img_bike_ma.
            if (bikeBean.getRedBike() == 1) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_red);
            } else if (bikeBean.getRedBike() == 2) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_reds);
            } else if (bikeBean.getBiketype() == 2) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_ma);
            } else {
                markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.img_bike_two);
            }
            OverlayOptions mOverlayOptionsMarker = new MarkerOptions().title("bikeIcon")
                    .position(new LatLng(bikeBean.getLatitude(), bikeBean.getLongitude()))
                    .icon(markerIcon).zIndex(i).
                            animateType(MarkerOptions.MarkerAnimateType.grow);
            Marker bikeMarker = (Marker) baiduMap.addOverlay(mOverlayOptionsMarker);
            bikeMarkers.add(bikeMarker);
        }
    }

    /**
     * 清除bikeMarker
     */
    public void clearBikeMarkers() {
        // Removes each stored marker from the map, skipping null entries.
        for (int i = 0; i < bikeMarkers.size(); i++) {
            if (bikeMarkers.get(i) != null) {
                bikeMarkers.get(i).remove();
            }
        }
    }

    /**
     * @param bikeItemMsg 单车的详细数据
     *                    步行到单车
     */
    public void routeToBike(BikeInfo.BikeInfoBean bikeItemMsg) {
        centerImage.setVisibility(View.GONE);
        PlanNode nodeA;
        // After a pan, currentLocation is the map centre rather than the GPS fix.
        if (useCurrentLocation) {
            nodeA = PlanNode.withLocation(currentLocation);
        } else {
            double latitude = Double.parseDouble(MyApplication.prefs.getString("cycle_latitude"));
            double longitude = Double.parseDouble(MyApplication.prefs.getString("cycle_longtitude"));
            nodeA = PlanNode.withLocation(new LatLng(latitude, longitude));
        }
        PlanNode nodeB = PlanNode.withLocation(new LatLng(bikeItemMsg.getLatitude(), bikeItemMsg.getLongitude()));
        // The bike is given to the listener before the search so that the result, which arrives
        // later, can be matched to it.
        routePlanListener.setBikeInfo(bikeItemMsg);
        routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(nodeA).to(nodeB));
    }

    /**
     * 从当前位置骑行到目的地
     */
    private void routeBikingTo(double latitude, double longtitude) {
        centerImage.setVisibility(View.GONE);
        // Old route overlays are cleared first; the start is the live location data, not
        // currentLocation, so it fails if there is no fix yet.
        routePlanListener.clearOverlays();
        PlanNode startLocation = PlanNode.withLocation(new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude));
        PlanNode nodeB = PlanNode.withLocation(new LatLng(latitude, longtitude));
        routeSearch.bikingSearch((new BikingRoutePlanOption()).from(startLocation).to(nodeB));
    }

    /**
     * 绘制所有的围栏
     */
    private void drawFences() {
        // Draw order is big fence, forbidden areas, superblocks, then park areas; a null fence
        // draws nothing.
        if (fence != null) {
            drawBigFences();
            drawForbidAreas();
            drawSuperblocks();
            drawParkAreas();
        }
    }

    /**
     * 寻找最近的泊车点
     */
    public void routeToNearestParking() {
        // Uses the live fix; when AppUtils finds no point, for example with no parking list, no
        // route is planned.
        LatLng latLng = AppUtils.findNearestParking(parkingList,baiduMap.getLocationData().latitude,baiduMap.getLocationData().longitude);
        if (latLng!=null) {
            routeBikingTo(latLng.latitude,latLng.longitude);
        }
    }

    @Override
    public void onClick(View v) {
        //判断是否登录
        if (PopupManager.getInstance().isLoggedIn(activity)) {
            if (AppUtils.isLocationEnabled()) {
                switch (v.getId()) {
                    case R.id.img_main_location:
                        relocate();
                        break;
                    case R.id.img_main_gfyc:
                        PopupManager.getInstance().showNoParkingPop(activity,1);
                        break;
                    // vip按钮点击事件
                    case R.id.img_vip:
                        Intent intent = new Intent();
                        boolean showApply = MyApplication.prefs.getBoolean("is_show_vip");
                        VipInfo vipInfo = (VipInfo) MyApplication.prefs.getObject("vip_object", VipInfo.class);
                        // Without a stored vip_object the VIP button does nothing. Type 1 goes to
                        // BuySuccessActivity; otherwise BuyVipActivity opens when advert 7 is
                        // active and is_show_vip is false, and the web page of type 21 opens in
                        // every other case.
                        if (vipInfo != null) {
                            if (vipInfo.getData().getType() == 1) {
                                intent.setClass(activity, BuySuccessActivity.class);
                                intent.putExtra("VipInfo", vipInfo);
                                activity.startActivity(intent);
                                // This break leaves the switch, so the startActivity below runs
                                // only for the non-type-1 paths.
                                break;
                            }
                            // 判断用户活动是否开启
                            if (AdvertChecker.hasActiveAdvert(7) && !showApply) {
                                intent.setClass(activity, BuyVipActivity.class);
                                intent.putExtra("VipInfo", vipInfo);
                            } else {
                                intent.setClass(getActivity(), WebViewActivity.class);
                                intent.putExtra("type", 21);
                            }
                            activity.startActivity(intent);
                        }
                        break;
                    // 广告浮标点击事件
                    case R.id.img_main_advertisementbuoy:
                        openActivity(activity, TaskSelectActivity.class);
                        break;
                    case R.id.img_main_phone:
                        new HelpDialog(activity).show();
                        break;

                }
            }
        }
    }

    /**
     * 点击定位后的操作
     */
    public void relocate() {
        // 在方法中进行判断是否需要重新获取单车列表
        firstLocate = true;
        // Because firstLocate is set first, the next location callback repeats the reverse geocode
        // and the city list requests.
        locate();

    }

    /**
     * 搜索详细街道
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Hides the progress shown by locate, even when the result is null or an error.
        dismissProgress();
        // 获取位置详细信息结果
        if (reverseGeoCodeResult != null
                && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // 将定位的位置置于屏幕中央
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));
            // Only in recording state 0 does it load ride tips and bikes around the live fix and
            // zoom to 19 over 500 ms; otherwise it just centres the map.
            if (AppConfig.routeRecording == 0) {
                if (bikeSelector != null) {
                    bikeSelector.showProgress();
                }
                //加载单车
                loadBikeList();
                //加载附近单车
                loadBikesNear(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(19), 500);
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
        // The body is empty, so forward geocode results are ignored.
        if (arg0 != null && arg0.error != SearchResult.ERRORNO.NO_ERROR) {
        }
    }

    /**
     * 刷新单车列表
     */
    public void loadBikeList() {
        // BikeApi posts its reply to the shared handler.
        BikeApi.getRideTips(handler);
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     *            获取周围泊车点信息
     */
    public void loadParkingNear(Double lon, Double lat) {
        // Takes longitude first but passes latitude first to BikeApi, and stores both as strings
        // in p_latitude and p_longtitude.
        BikeApi.getNearbyParking(String.valueOf(lat), String.valueOf(lon), handler);
        MyApplication.prefs.put("p_latitude", String.valueOf(lat));
        MyApplication.prefs.put("p_longtitude", String.valueOf(lon));
    }

    /**
     * 获取单车列表
     *
     * @param lat 纬度
     * @param lon 经度
     */
    public void loadBikesNear(Double lat, Double lon) {
        // Unlike loadParkingNear, this takes latitude first; both go to BikeApi as strings.
        BikeApi.getNearbyBikes(String.valueOf(lat), String.valueOf(lon), handler);
    }

    /**
     * 定位操作
     */
    public void locate() {
        // Without a network it only shows a toast and starts no locating.
        if (!AppUtils.isNetworkAvailable()) {
           showToast(getString(R.string.network_can_not_be_accessed_please_check_the_network_connection));
        } else {
            showProgress(getString(R.string.locating));
            // Any running location session is stopped before a new one starts; its results come
            // back as message 0 on the handler.
            LocationHelper.getInstance().stopLocation();
            LocationHelper.getInstance().start(activity, handler, mapView, baiduMap);
        }
    }

    /**
     * 初始化方向传感器
     */
    private void initOrientation() {
        orientationSensor = new OrientationSensor(activity);
        orientationSensor.setOnOrientationListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Keeps the current accuracy and position and replaces only the direction,
                // truncated to an int, so a heading of 87.9 becomes 87.
                if (baiduMap != null && baiduMap.getLocationData() != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(baiduMap.getLocationData().accuracy)
                            .direction((int) x)
                            .latitude(baiduMap.getLocationData().latitude)
                            .longitude(baiduMap.getLocationData().longitude)
                            .build();
                    baiduMap.setMyLocationData(locData);
                }

            }
        });

    }

    public class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {

        @Override
        public void onMapStatusChange(MapStatus ms) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus ms) {
            // Does nothing until the first fix has set lastLocation.
            if (lastLocation != null) {
                // Updated on every finished pan, even one below the reload distance.
                currentLocation = ms.target;//地图移动后的屏幕中心点位置
                Double num = AppUtils.getDistance(currentLocation.longitude, currentLocation.latitude, lastLocation.longitude, lastLocation.latitude);
                // Needs a move of at least 250 m (getDistance) from the last reload
                // point, and routeRecording must be 0.
                if (AppConfig.routeRecording == 0 && num >= 250) {
                    lastLocation = new LatLng(currentLocation.latitude, currentLocation.longitude);
                    // The runnable reads currentLocation when it runs, so a further pan within 300
                    // ms changes the position that is loaded.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBikesNear(currentLocation.latitude, currentLocation.longitude);
                        }
                    }, 300);
                }
            }
        }

        @Override
        public void onMapStatusChangeStart(MapStatus ms) {
        }

        /**
         * Empty override, like the other start callbacks.
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }
    }

    /**
     * 注册网络状态广播接收器
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on the activity in onCreate and unregistered in onDestroy.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(connectivityReceiver, intentFilter);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // 检查网络是否可用
                if (AppUtils.isNetworkAvailable() && firstLocate) {
                    locate();
                }
            }
        }
    };

    /**
     * 获取显示任务浮标的城市列表
     */
    public void loadCityList() {
        // The reply comes back as code 20101, which decides whether the task buoy is shown.
        ApiClient.requestData("http://m.vendor-cn.example/app/City.txt", handler, 20101, activity);
    }

    /**
     * 获取vip城市配置
     */
    public void loadVipCityList() {
        // The reply comes back as code 20102, which sets the is_show_vip preference.
        ApiClient.requestData("http://m.vendor-cn.example/app/City2.txt", handler, 20102, activity);
    }

    public void setBikeSelector(CyclingView bikeSelector) {
        // The tap handlers call bikeSelector without a null check, so it has to be set before the
        // user can tap markers or the map.
        this.bikeSelector = bikeSelector;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps trying to locate on each resume until a fix has cleared firstLocate.
        if (firstLocate) {
            locate();
        }
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sensor is active only between onStart and onStop.
        orientationSensor.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        orientationSensor.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver and handler are released first so no broadcast or reply reaches the
        // fragment while the map objects are torn down.
        activity.unregisterReceiver(connectivityReceiver);
        removeHandler(handler);
        LocationHelper.getInstance().stopLocation();
        if (markerIcon != null) {
            markerIcon.recycle();
            markerIcon = null;
        }
        // The search objects are destroyed before mapView.onDestroy, and super.onDestroy runs
        // last.
        routePlanListener.recycleIcons();
        geoCoder.destroy();
        routeSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
