/*
 * Static helpers used across screens: package and channel info, text checks for nicknames and
 * remarks, storage paths, network, location and login state, a click throttle, money formatting,
 * and a great-circle distance used to pick the nearest parking point. The network, location and
 * login checks read MyApplication.instance and MyApplication.prefs, so they only work after the
 * application has set those. The click throttle keeps its last time in one static field that all
 * callers share.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.baidu.mapapi.model.LatLng;

import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Parking;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 应用信息相关的工具方法
 */
public class AppUtils {

    /**
     * 渠道名, 取 manifest 的 meta-data "CHANNEL", 没有时为空串
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value is read untyped and turned into text, so a numeric meta-data value such as
            // 7 comes back as "7".
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the code AppUpdater compares with the server. The fallback of 0 makes any
            // positive server code look newer.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否含有表情符号(代理对或符号区的字符)
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Any surrogate half matches, so every character outside the Basic Multilingual Plane
            // counts, not only emoji. 0x2600 to 0x27BF covers the Miscellaneous Symbols and
            // Dingbats blocks.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 输入有误时左右晃动的动画
     */
    public static Animation shakeAnimation() {
        // CycleInterpolator(5) swings the 0 to 10 pixel shift as a sine five times over 500 ms, so
        // the view shakes both ways.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(5));
        animation.setDuration(500);
        return animation;
    }

    /**
     * 应用在外部存储中的目录, 以分隔符结尾
     */
    public static String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "qiqibike");
        // The path string is returned whether or not mkdirs succeeded.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 存储卡是否可用
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 昵称只能是汉字或字母
     */
    public static boolean isChineseOrLetter(String text) {
        // 4e00 to 9fa5 covers the common CJK ideographs. Digits, spaces and an empty string all
        // fail, the last because of the +.
        return text != null && text.matches("[\u4e00-\u9fa5a-zA-Z]+");
    }

    /**
     * 备注不合规则: 含表情符号或超过 140 字
     */
    public static boolean isInvalidRemark(String remark) {
        // length counts UTF-16 units, so a character outside the BMP counts as two toward the 140
        // limit. Null counts as valid.
        return remark != null && (remark.length() > 140 || containsEmoji(remark));
    }

    /**
     * 状态栏高度 (像素), 取系统资源 status_bar_height, 没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static long lastClickTime;

    /**
     * 防止连续点击: 距上次放行不足 500 毫秒的点击不放行
     */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Only allowed clicks move lastClickTime. With calls at 1000, 1300 and 1600 ms, the 1300
        // call is refused and the 1600 call passes, being 600 ms after 1000.
        if (now >= lastClickTime && now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * 存储卡根目录, 以 / 结尾
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否有可用的网络连接 (应用的上下文)
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(MyApplication.instance);
    }

    /**
     * 锁的 U 数据是否经网关转发 (有网络时转发，否则回锁失败帧)
     */
    public static boolean useSocket() {
        // Only local connectivity is checked; the gateway itself is not contacted.
        return isNetworkAvailable();
    }

    /**
     * 定位服务 (GPS 或网络定位) 是否打开
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled is enough; a missing location service counts as off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 是否已登录 (有 access_token)
     */
    public static boolean isLoggedIn() {
        // Only the stored token's presence is checked, not whether the server still accepts it.
        return !TextUtils.isEmpty(MyApplication.prefs.getString("access_token"));
    }

    /**
     * 跳转到登录页
     */
    public static void goToLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 车辆编号的第 index 个字符，编号较短时为空
     */
    public static String codeChar(String code, int index) {
        // An index past the end gives an empty string instead of throwing; for example, "AB12"
        // with index 5 yields "".
        return index < code.length() ? code.substring(index, index + 1) : "";
    }

    /**
     * 金额保留两位小数
     */
    public static String formatMoney(double money) {
        // Uses DecimalFormat's default HALF_EVEN rounding and the default locale's symbols, so the
        // separator may be a comma on some devices; 3 prints as 3.00.
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * 金额 (元) 保留两位小数
     */
    public static String formatAmount(double amount) {
        // formatAmount and formatNumber produce exactly the same text as formatMoney.
        return formatMoney(amount);
    }

    /**
     * 数字保留两位小数
     */
    public static String formatNumber(double number) {
        return formatMoney(number);
    }

    /**
     * 两点间的距离 (米), 参数为经度在前
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2, b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula on a sphere with the WGS-84 equatorial radius of 6378137 m. Points one
        // degree of latitude apart come out at about 111.3 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    /**
     * 离给定位置最近的泊车点, 没有泊车点时为 null
     */
    public static LatLng findNearestParking(List<Parking.ParkingBean> parkingList, double lat, double lng) {
        LatLng nearest = null;
        double min = Double.MAX_VALUE;
        if (parkingList != null) {
            for (Parking.ParkingBean p : parkingList) {
                // Each point's strings are parsed here, so one malformed value throws
                // NumberFormatException and ends the whole search.
                double pLat = Double.parseDouble(p.getLatitude()), pLng = Double.parseDouble(p.getLongitude());
                // getDistance takes longitude first, hence the swapped argument order.
                double d = getDistance(lng, lat, pLng, pLat);
                // The strict comparison keeps the first of several equally near points.
                if (d < min) {
                    min = d;
                    nearest = new LatLng(pLat, pLng);
                }
            }
        }
        return nearest;
    }
}
