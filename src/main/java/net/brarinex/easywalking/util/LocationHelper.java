/*
 * Drives the map SDK's location client for one map. start hides the map's zoom and image controls,
 * turns on the my-location layer and asks for a gcj02 fix every 8 seconds. Each callback moves the
 * marker, saves the coordinates, city and district to preferences, may extend the recorded route,
 * then sends what 0 to the caller's handler. stopLocation clears the client so a later start sets
 * everything up again, and showLocationDialog needs the context saved by start.
 */
package net.brarinex.easywalking.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.view.MessageDialog;

	public class LocationHelper {

	private Context context;
	private BaiduMap map;
	public LocationListener locationListener = new LocationListener();
	private LocationClient locationClient;
	private Handler handler;
	/**
	 * Created lazily by getInstance and shared by every caller, so the state that start sets is
	 * seen by all of them.
	 */
	private static LocationHelper instance;
	
	private MessageDialog dialog;
	
	public static LocationHelper getInstance(){
		if(instance == null){
			instance = new LocationHelper();
		}
		return instance;
	}

	public void start(Context context, final Handler handler, MapView mapView, BaiduMap map) {
		// A non-null client means updates are already running, so repeated calls do nothing and
		// keep the first handler, map and context.
		if(locationClient == null){
			
			this.handler = handler;
			this.map = map;
			this.context = context;
			
			int count = mapView.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = mapView.getChildAt(i);
				if (child instanceof ZoomControls || child instanceof ImageView) {
					child.setVisibility(MapView.INVISIBLE);
				}
			}
			mapView.showZoomControls(false);
			locationClient = new LocationClient(this.context);
			locationClient.registerLocationListener(locationListener);
			
			
			map.getUiSettings().setOverlookingGesturesEnabled(false);
			this.map.setMyLocationEnabled(true);
			this.map.setBuildingsEnabled(false);
			LocationMode locationMode = LocationMode.NORMAL;
			this.map.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("gcj02");
			// The scan span is in milliseconds, so a fix is requested every 8 seconds;
			// setIsNeedAddress fills the city and district read in callbacks.
			option.setScanSpan(8000);
			option.setIsNeedAddress(true);
			
			
			locationClient.setLocOption(option);
			locationClient.start();
		}
	}

	public class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// 定位成功时更新地图上的位置并保存
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
				MyLocationData data = new MyLocationData.Builder().accuracy(location.getRadius()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				map.setMyLocationData(data);

				Double longtitude = location.getLongitude();
				Double latitude = location.getLatitude();
				String city = location.getCity();
				String districtName = location.getDistrict();
				// recordRoute runs before the new coordinates are saved, so it still reads the
				// previous fix from preferences and measures the step from it.
				if(AppConfig.routeRecording == 1){
					recordRoute(longtitude, latitude);
				}
				MyApplication.prefs.put("cycle_latitude", latitude + "");
				MyApplication.prefs.put("cycle_longtitude", longtitude + "");
				MyApplication.prefs.put("district_name", districtName);
				MyApplication.prefs.put("city_name", city);
			}
			// Sent on every callback, including failed fix types, so the handler hears about each
			// attempt, not only successes.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Adds the distance from the previously saved fix, rounded up to a whole number, to the
	 * "distance" total, then appends "lng,lat;" to "route". Steps above 400 or below 3 return
	 * before anything is saved, so 2.1 rounds to 3 and is kept while 2.0 is dropped. With no
	 * previous fix the point is appended without any distance.
	 */
	private void recordRoute(Double longtitude,Double latitude){
		String latitudeStr = MyApplication.prefs.getString("cycle_latitude");
		String longitudeStr = MyApplication.prefs.getString("cycle_longtitude");
		if(!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)){
			double distance = AppUtils.getDistance(longtitude, latitude, Double.parseDouble(longitudeStr), Double.parseDouble(latitudeStr));
			BigDecimal dis = new BigDecimal(distance);
			dis = dis.setScale(0, RoundingMode.UP);
			int totals = MyApplication.prefs.getInt("distance");
			
			if(dis.intValue() > 400 || dis.intValue() < 3){
				return;
			}
			
			totals += dis.intValue();
			
			MyApplication.prefs.put("distance", totals);	
		}
		
		String routeStr = MyApplication.prefs.getString("route");
		routeStr += longtitude+","+latitude+";";
		
		MyApplication.prefs.put("route", routeStr);
	}
	
	/**
	 * 判断定位点到保存的点的距离是否不小于800米，未保存该点时返回true
	 * 
	 * @param longitude 定位点的经度
	 * @param latitude 定位点的纬度
	 */
	public boolean isOutOfRange(Double longitude,Double latitude){
		
		String pLatitudeStr = MyApplication.prefs.getString("p_latitude");
		String pLongitudeStr = MyApplication.prefs.getString("p_longtitude");
		
		if(TextUtils.isEmpty(pLatitudeStr) || TextUtils.isEmpty(pLongitudeStr)){
			return true;
		}
		double pLatitude = Double.parseDouble(pLatitudeStr);
		double pLongitude = Double.parseDouble(pLongitudeStr);

		double distance = AppUtils.getDistance(longitude, latitude, pLongitude, pLatitude);

		if(distance >= 800){
			return true;
		}
		return false;
	}
	
	/**
	 * 定位故障
	 */
	public void showLocationDialog(){

		// The null check keeps at most one dialog showing. Both buttons clear the field after
		// dismissing so a later failure can show a new one, and both stop updates.
		if(dialog == null){
			dialog = new MessageDialog(context, context.getString((R.string.unable_to_locate_please_open_the_location_permission_or_open_GPS)), 
					context.getString(R.string.to_open), 
					context.getString(R.string.cancel), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
							stopLocation();
							// Opens this app's system details page, where the location permission
							// can be granted.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + context.getPackageName()));
							context.startActivity(intent); 
							
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
							stopLocation();
						}
					});
			dialog.show();	
		}
	}
	
	public void stopLocation(){
		// Unregistering, stopping and then nulling the client lets a later start rebuild it; when
		// already stopped this does nothing.
		if(locationClient != null){
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}	
	}
}
