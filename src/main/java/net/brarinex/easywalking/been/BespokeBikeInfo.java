/*
 * Response carrying one bike offered for reservation: its latitude, longitude and bike code inside
 * data. data stays null when the response has none.
 */
package net.brarinex.easywalking.been;

/**
 * 随机预约推荐的单车
 */
public class BespokeBikeInfo extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Coordinates default to 0.0 when absent.
         */
        private double latitude;
        private double longitude;
        private String bikecode;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getBikecode() {
            return bikecode;
        }
    }
}
