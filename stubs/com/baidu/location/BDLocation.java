/* Stand-in for the Baidu location SDK (a device that cannot run here): reports the position that Android's own LocationManager holds. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    /** No position to be had. */
    static final int TypeNone = 62;

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public int getLocType() {
        if (location == null) {
            return TypeNone;
        }
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public float getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** The device gives no address; a fix may carry one in its extras ("city", "district"). */
    public String getCity() {
        return extra("city");
    }

    public String getDistrict() {
        return extra("district");
    }

    private String extra(String key) {
        Bundle extras = location == null ? null : location.getExtras();
        return extras == null ? null : extras.getString(key);
    }
}
