/*
 * Response shape for an advertisement. Its data holds an image address, a link address and a
 * title, plus a list of per-platform entries. Code and message come from HttpBaseBean, and there
 * are no setters, so values arrive only through reflective filling.
 */
package net.brarinex.easywalking.been;

import java.util.List;

public class Abvert extends HttpBaseBean {

    /**
     * This stays null when the response has no data object, so check it before calling its
     * getters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String imgAddress;
        private String address;
        private String title;
        /**
         * This may be null or empty. Each entry carries an id, a dockingState int and a platform
         * name.
         */
        private List<AdvertisementDeveloperVOBean> advertisementDeveloperVO;

        public String getImgAddress() {
            return imgAddress;
        }

        public String getAddress() {
            return address;
        }

        public String getTitle() {
            return title;
        }

        public List<AdvertisementDeveloperVOBean> getAdvertisementDeveloperVO() {
            return advertisementDeveloperVO;
        }

        public static class AdvertisementDeveloperVOBean {
            private String id;
            private int dockingState;
            private String platformName;

            public String getId() {
                return id;
            }

            public int getDockingState() {
                return dockingState;
            }

            public String getPlatformName() {
                return platformName;
            }
        }
    }
}
