/*
 * Runs Baidu location updates for the map and feeds ride tracking. setLocation sets up the client
 * once with a scan span of 7000 ms. Each fix reaches MyLocationListenner, which moves the map's
 * location marker and stores the fix in prefs. Depending on Constant.type, it also adds to the
 * ride distance and route, or reconnects the lock near a stored close point. stopLocation releases
 * the client so that setLocation can start it again, and openLocation offers the app settings when
 * locating fails.
 */
package net.brarinex.easywalking.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 描述：定位类
 */
public class GetLocation {

  private LocationClient mLocClient;
  private BaiduMap mBaiduMap;
  private Context mContext;
  private MessageDialog dialogView;
  private Handler handler;
  private static GetLocation getLocation;

  public MyLocationListenner myListener = new MyLocationListenner();

  public static GetLocation getInstance() {
    if (getLocation == null) getLocation = new GetLocation();
    return getLocation;
  }

  /**
   * The last stored fix is removed before the early return, so every call resets the distance
   * baseline even when the client is already running.
   */
  public void setLocation(Handler handler, MapView mMapView, BaiduMap baidumap, Context context) {
    MyApplication.prefs.remove("cycle_latitude");
    MyApplication.prefs.remove("cycle_longtitude");
    if (mLocClient != null) return;
    this.handler = handler;
    this.mBaiduMap = baidumap;
    this.mContext = context;

    // Hides the map's zoom and image child views, in addition to the zoom controls below.
    int count = mMapView.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = mMapView.getChildAt(i);
      if (child instanceof ZoomControls || child instanceof ImageView) {
        child.setVisibility(View.INVISIBLE);
      }
    }
    mMapView.showZoomControls(false);// 放大缩小按钮消失

    mLocClient = new LocationClient(mContext);

    mLocClient.registerLocationListener(myListener);
    mBaiduMap.setMyLocationEnabled(true);
    MyLocationConfiguration.LocationMode mCurrentMode =
        MyLocationConfiguration.LocationMode.NORMAL;
    mBaiduMap.setMyLocationConfigeration(
        new MyLocationConfiguration(mCurrentMode, true, null));

    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);// 打开gps

    // Coordinates come back in bd09ll, the format the stored latitude and longitude and the route
    // use.
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setScanSpan(7000);
    option.setIsNeedAddress(true);
    mLocClient.setLocOption(option);
    mLocClient.start();
  }

  /**
   * 计算骑行距离并记录路线
   */
  private void cycleDistance(Double longtitude, Double latitude) {
    String cycle_latitude = MyApplication.prefs.getString("cycle_latitude");
    String cycle_longtitude = MyApplication.prefs.getString("cycle_longtitude");
    // With no previous fix, only the route point is recorded.
    if (!TextUtils.isEmpty(cycle_latitude) && !TextUtils.isEmpty(cycle_longtitude)) {
      double distance = AppUtils.getDistance(longtitude, latitude,
          Double.parseDouble(cycle_longtitude), Double.parseDouble(cycle_latitude));
      // The distance is rounded up and kept only from 3 to 400. For example, 2.1 becomes 3 and is
      // added, and 400.2 becomes 401 and is dropped. A dropped step returns before the route is
      // appended, so that point is left out of the route too.
      BigDecimal bg = new BigDecimal(distance).setScale(0, RoundingMode.UP);
      int distances = MyApplication.prefs.getInt("distance");
      if (bg.intValue() > 400 || bg.intValue() < 3) { // 大于400 舍弃  小于3 舍弃
        return;
      }
      distances = distances + bg.intValue();
      MyApplication.prefs.putInteger("distance", distances);
    }
    String route = MyApplication.prefs.getString("route");
    // Each point is appended as longitude,latitude; onto the stored route string.
    route = route + longtitude + "," + latitude + ";";
    MyApplication.prefs.putString("route", route);
    Logger.log(MyApplication.prefs.getString("route"));
  }

  /**
   * 定位失败打开定位提示框
   */
  public void openLocation() {
    // The dialog is built only while none is showing, and both buttons clear it and stop location,
    // so a later failure can show it again.
    if (dialogView == null) {
      dialogView =
          new MessageDialog(mContext,
              "无法定位，请开启定位权限或者打开GPS！",
              "去开启", "取消",
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  dialogView.dismiss();
                  dialogView = null;
                  stopLocation();
                  Intent intent = new Intent();
                  intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  // Opens this app's system details page, where the location permission can be
                  // granted.
                  Uri uri = Uri.parse("package:" + mContext.getPackageName());
                  intent.setData(uri);
                  mContext.startActivity(intent);
                }
              }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  dialogView.dismiss();
                  dialogView = null;
                  stopLocation();
                }
              });
      dialogView.show();
    }
  }

  /**
   * 停止定位
   */
  public void stopLocation() {
    if (mLocClient != null) {
      mLocClient.unRegisterLocationListener(myListener);
      mLocClient.stop();
      // Nulling the client lets setLocation get past its early return and start a new one.
      mLocClient = null;
    }
  }

  /**
   * 定位SDK监听函数
   */
  public class MyLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {

      // Only GPS, network and offline fixes update the map and prefs; any other result type skips
      // straight to the handler message.
      if (location.getLocType() == BDLocation.TypeGpsLocation
          || location.getLocType() == BDLocation.TypeNetWorkLocation
          || location.getLocType() == BDLocation.TypeOffLineLocation) {
        MyLocationData locData =
            new MyLocationData.Builder().accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
        Double longtitude = location.getLongitude();
        Double latitude = location.getLatitude();
        if (Constant.type == 1) { // 骑行定位
          cycleDistance(longtitude, latitude); // 计算距离
        }
        // Stored after cycleDistance so that the next fix measures from this one.
        MyApplication.prefs.putString("cycle_latitude", latitude + "");
        MyApplication.prefs.putString("cycle_longtitude", longtitude + "");
        // In type 4 with the lock's Bluetooth at state 0, the first fix with no close point stored
        // records itself as the close point. Later fixes within 30 of it, as AppUtils.getDistance
        // measures, reconnect the saved device_mac.
        if (Constant.type == 4) {
          if (((MainActivity) mContext).bleService.connectionState == 0) { // 判断蓝牙是否链接
            if (!TextUtils.isEmpty(MyApplication.prefs.getString("close_latitude")) &&
                !TextUtils.isEmpty(
                    MyApplication.prefs.getString("close_longtitude"))) {
              Double close_latitude =
                  Double.parseDouble(MyApplication.prefs.getString("close_latitude"));
              Double close_longtitude =
                  Double.parseDouble(MyApplication.prefs.getString("close_longtitude"));
              double shortdistance = AppUtils.getDistance(close_longtitude, close_latitude,
                  longtitude, latitude);
              if (shortdistance <= 30) {
                String deviceAddress = MyApplication.prefs.getString("device_mac");
                if (!TextUtils.isEmpty(deviceAddress)) {
                  Logger.log("临时锁车后，开始开始连接蓝牙");
                  ((MainActivity) mContext).bleService.connectDevice(deviceAddress);
                }
              }
            } else {
              MyApplication.prefs.putString("close_latitude", String.valueOf(latitude));
              MyApplication.prefs.putString("close_longtitude", String.valueOf(longtitude));
            }
          }
        }
      }
      // Sent for every callback, whatever the fix type, to the handler passed to setLocation, so
      // setLocation must have run first.
      Message message = new Message();
      message.what = 0;
      handler.sendMessage(message);
    }

    public void onReceivePoi(BDLocation poiLocation) {
    }
  }
}
