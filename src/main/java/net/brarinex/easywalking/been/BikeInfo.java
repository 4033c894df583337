/*
 * Response holding a list of bikes, each with a position, a bike code and two int codes, biketype
 * and redBike. Beans can also be built in code through the constructor.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 附近的单车
 */
public class BikeInfo extends HttpBaseBean {

    /**
     * This stays null when the response carries no list, so guard it before iterating.
     */
    private List<BikeInfoBean> data;

    public List<BikeInfoBean> getData() {
        return data;
    }

    public static class BikeInfoBean {
        private double latitude;
        private double longitude;
        private String bikecode;
        private int biketype;
        private int redBike;

        /**
         * This builds a bike from a position and a code only. biketype and redBike stay 0, because
         * the constructor does not set them.
         */
        public BikeInfoBean(double latitude, double longitude, String bikecode) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.bikecode = bikecode;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getBikecode() {
            return bikecode;
        }

        public int getBiketype() {
            return biketype;
        }

        public int getRedBike() {
            return redBike;
        }
    }
}
