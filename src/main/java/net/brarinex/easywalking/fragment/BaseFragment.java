/*
 * Base fragment that keeps the host Activity and Context from onAttach. It gives subclasses
 * helpers for starting screens, showing toasts, clearing Handlers and showing a reverse-geocoded
 * address. Progress calls reach the host only when it is an MBaseActivity and are dropped
 * otherwise. loadAddress creates a Baidu GeoCoder for each call and destroys it after the reply,
 * or at once when the request cannot be sent.
 */
package net.brarinex.easywalking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.core.SearchResult;

import net.brarinex.easywalking.activity.MBaseActivity;

/**
 * fragment 的基类: 宿主 Activity, 等待框, 提示和界面跳转
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host context is an Activity; any other context type throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * The context argument only fills the Intent's component; the launch itself goes through this
     * fragment's startActivity.
     */
    protected void openActivity(Context context, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        startActivity(intent);
    }

    public void showProgress(String msg) {
        if (activity instanceof MBaseActivity) {
            ((MBaseActivity) activity).showProgress(msg);
        }
    }

    public void dismissProgress() {
        if (activity instanceof MBaseActivity) {
            ((MBaseActivity) activity).dismissProgress();
        }
    }

    public void showToast(String text) {
        // context is null before onAttach, and the toast is then skipped. Using the application
        // context means the toast does not reference the Activity.
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void removeHandler(Handler handler) {
        if (handler != null) {
            // A null token removes every pending callback and message on this Handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void removeHandlerCallbacks(Handler handler) {
        removeHandler(handler);
    }

    /**
     * 根据经纬度查询地址并显示
     */
    protected void loadAddress(final TextView textView, LatLng latLng) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The coder is destroyed first on every reply, so each loadAddress call frees its
                // own instance whatever the result.
                geoCoder.destroy();
                // isAdded stops the text from being written after the fragment was detached while
                // the lookup was running.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR
                        && !TextUtils.isEmpty(result.getAddress()) && isAdded()) {
                    textView.setText(result.getAddress());
                }
            }
        });
        // reverseGeoCode returns false when the request is not sent. No callback will then arrive,
        // so the coder must be destroyed here instead.
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng))) {
            geoCoder.destroy();
        }
    }
}
