/*
 * Lets the user send a remark about a location picked on a Baidu map. At start the stored cycle
 * position is read from prefs and reverse geocoded, and the result is used to center and zoom the
 * map. When the user stops moving the map, its center is recorded. On submit, that center replaces
 * the stored position whenever one was recorded. The request goes through LocationRemarkApi, and
 * handler closes the progress dialog and either finishes the screen or shows the server message.
 */
package net.brarinex.easywalking.activity.parkstation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.LocationRemarkApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.ClickTextView;

public class RequestParkStationActivity extends MBaseActivity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    private MapView mapView;
    private BaiduMap map;
    private GeoCoder geoCoder;
    private EditText contentEdit;

    /**
     * Held as strings: first read from prefs, then overwritten with the map center at submit time
     * if one exists.
     */
    private String longitude, latitude;
    /**
     * Null until the map has first settled, in which case submit sends the coordinates read from
     * prefs.
     */
    private LatLng centerLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requst_park_station);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before locateCycle, because geoCoder is created there and locateCycle
        // uses it.
        initView();
        locateCycle();
    }

    private void locateCycle() {
        // Note the stored key spellings "cycle_latitude" and "cycle_longtitude"; lookups must
        // match them exactly.
        latitude = MyApplication.prefs.getString("cycle_latitude");
        longitude = MyApplication.prefs.getString("cycle_longtitude");
        // If either value is empty, no geocode is requested and the map keeps its default view.
        // Non-numeric text makes parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            LatLng cycleLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cycleLatLng));
        }
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.map_park_station);
        map = mapView.getMap();
        // Turns off the tilt gesture so the map stays flat.
        map.getUiSettings().setOverlookingGesturesEnabled(false);
        map.setOnMapStatusChangeListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        contentEdit = (EditText) findViewById(R.id.et_park_station_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns and does not cut the text; every change at 140 characters or more
                // shows the toast again.
                if (s.toString().length() >= 140) {
                    showLongToast(getString(R.string.beyond_text_limit));
                }
            }
        });
        findViewById(R.id.lin_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_head)).setText(getResources().getString(R.string.request_park_station));
        ((ClickTextView) findViewById(R.id.btn_park_station_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.btn_park_station_submit:
                submitRequest();
                break;
        }
    }

    private void submitRequest() {
        String content = contentEdit.getText().toString().trim();
        // Empty content is allowed through; only non-empty text is checked against the remark
        // rule.
        if (!TextUtils.isEmpty(content) && AppUtils.isInvalidRemark(content)) {
            showLongToast(getResources().getString(R.string.remark_rule));
        } else {
            // prefer the map center chosen by the user over the stored cycle position
            if (centerLatLng != null) {
                longitude = String.valueOf(centerLatLng.longitude);
                latitude = String.valueOf(centerLatLng.latitude);
            }
            // This progress dialog is closed in handler by any reply.
            showProgress(getResources().getString(R.string.loading));
            LocationRemarkApi.submitLocationRemark(longitude, latitude, content, handler);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so a reply with a code not listed below also ends the
            // dialog.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case 20076:
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (null != httpBaseBean) {
                        // On success the screen closes. On failure it stays open with the server
                        // message, so the user can try again.
                        if (httpBaseBean.isSussess()) {
                            showLongToast(getResources().getString(R.string.submit_success));
                            finish();
                        } else {
                            showLongToast(httpBaseBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // The map is centered on the geocoded location first, then zoomed to level 18 over 500
            // ms.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));
            map.animateMapStatus(MapStatusUpdateFactory.zoomTo(18), 500);
        }
    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Only the settled center is kept; positions passed through during a drag are ignored.
        if (mapStatus != null) {
            centerLatLng = mapStatus.target;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has the activity's lifecycle passed on to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view and geocoder are released before super.onDestroy.
        mapView.onDestroy();
        geoCoder.destroy();
        removeHandlerCallbacks(handler);
        super.onDestroy();
    }
}
