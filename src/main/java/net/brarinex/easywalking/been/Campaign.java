/*
 * Response holding a list of campaigns. Each campaign has a title, a link address, an image
 * address, a description, a type id and a small icon, all as Strings.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 活动列表
 */
public class Campaign extends HttpBaseBean {

    private List<CampaignBean> data;

    public List<CampaignBean> getData() {
        return data;
    }

    /**
     * setData replaces the list reference, so the response can be refilled or trimmed in code.
     */
    public void setData(List<CampaignBean> data) {
        this.data = data;
    }

    public static class CampaignBean {
        private String title;
        private String address;
        private String imgAddress;
        private String describe;
        /**
         * typeId is a String, so compare it with equals, not with ==.
         */
        private String typeId;
        private String smallIcon;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getImgAddress() {
            return imgAddress;
        }

        public String getDescribe() {
            return describe;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getSmallIcon() {
            return smallIcon;
        }
    }
}
