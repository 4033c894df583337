/*
 * Holds a list of cities, each with a name and a String status. Unlike most beans here, it does
 * not extend HttpBaseBean, so it has no code or message.
 */
package net.brarinex.easywalking.been;

import java.util.List;

public class City {

    private List<CityBean> city;

    public List<CityBean> getCity() {
        return city;
    }

    public static class CityBean {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
