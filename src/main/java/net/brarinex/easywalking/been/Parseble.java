/*
 * Response wrapper whose ParsebleBean payload holds two strings, bluetooth and md_bluetooth, with
 * plain accessors.
 */
package net.brarinex.easywalking.been;

public class Parseble extends HttpBaseBean {
    private ParsebleBean data;
    public ParsebleBean getData() {
        return data;
    }
    public void setData(ParsebleBean data) {
        this.data = data;
    }
    public static class ParsebleBean {

        private String bluetooth;
        /**
         * md_bluetooth keeps its underscore in both the field and accessor names, so a mapping
         * keyed by field name expects the key md_bluetooth.
         */
        private String md_bluetooth;

        public String getMd_bluetooth() {
            return md_bluetooth;
        }

        public void setMd_bluetooth(String md_bluetooth) {
            this.md_bluetooth = md_bluetooth;
        }

        public String getBluetooth() {
            return bluetooth;
        }

        public void setBluetooth(String bluetooth) {
            this.bluetooth = bluetooth;
        }
    }
}
