/*
 * Server reply listing nearby parking points. Each point keeps latitude and longitude as strings,
 * which AppUtils.findNearestParking parses with Double.parseDouble before measuring distances.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 附近的泊车点
 */
public class Parking extends HttpBaseBean {

    private List<ParkingBean> data;

    public List<ParkingBean> getData() {
        return data;
    }

    public static class ParkingBean {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
