/*
 * Holds a list of WheelBean entries under wheelList in an HttpBaseBean subclass; each entry
 * carries a template number string, an int count and a duration string.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;
import java.util.List;

public class Wheel extends HttpBaseBean {

    /**
     * The list sits in wheelList rather than in a field named data as in the sibling beans, and it
     * stays null until set.
     */
    private List<WheelBean> wheelList;

    public List<WheelBean> getWheelList() {
        return wheelList;
    }

    public void setWheelList(List<WheelBean> wheelList) {
        this.wheelList = wheelList;
    }

    public static class WheelBean implements Serializable {

        private String wheelTemplateNum;
        private int bikeWheelNum;

        /**
         * Starts as the string "0" rather than null, so getWheelDuration returns "0" until
         * setWheelDuration replaces it; passing null to the setter still makes it null.
         */
        private String wheelDuration = "0";

        public String getWheelTemplateNum() {
            return wheelTemplateNum;
        }

        public void setWheelTemplateNum(String wheelTemplateNum) {
            this.wheelTemplateNum = wheelTemplateNum;
        }

        public int getBikeWheelNum() {
            return bikeWheelNum;
        }

        public void setBikeWheelNum(int bikeWheelNum) {
            this.bikeWheelNum = bikeWheelNum;
        }

        public String getWheelDuration() {
            return wheelDuration;
        }

        public void setWheelDuration(String wheelDuration) {
            this.wheelDuration = wheelDuration;
        }
    }
}
