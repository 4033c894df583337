/* Stand-in for the Baidu location SDK (a device that cannot run here): reports the position that Android's own LocationManager holds. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    String coorType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
