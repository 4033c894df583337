/* Stand-in for the Baidu location SDK (a device that cannot run here): reports the position that Android's own LocationManager holds. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
