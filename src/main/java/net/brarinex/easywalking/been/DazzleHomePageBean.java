/*
 * Response for the wheel-light home page, with data holding three parts: the user's added
 * templates, the current pattern for each wheel, and the user's template id.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 炫彩首页 (/user/wheel/template): 用户添加的模板, 两个车轮当前的图案, 用户模板 id
 */
public class DazzleHomePageBean extends HttpBaseBean {

    private DazzleHomePage data;

    public DazzleHomePage getData() {
        return data;
    }

    public static class DazzleHomePage {
        private List<DazzleBean> templateList;
        /**
         * Nothing here orders these entries. Find a wheel by its bikeWheelNum rather than by list
         * index.
         */
        private List<DazlleTemplateDeatil> templateDeatil;
        /**
         * This stays null when the response carries no user template.
         */
        private UserTemplate userTemplate;

        public List<DazzleBean> getTemplateList() {
            return templateList;
        }

        public List<DazlleTemplateDeatil> getTemplateDeatil() {
            return templateDeatil;
        }

        public UserTemplate getUserTemplate() {
            return userTemplate;
        }
    }

    /**
     * bikeWheelNum 1 左轮, 2 右轮
     */
    public static class DazlleTemplateDeatil {
        /**
         * This defaults to 0 when absent, which matches neither wheel code.
         */
        private int bikeWheelNum;
        private String wheelNumber;
        private String imgUrl;

        public int getBikeWheelNum() {
            return bikeWheelNum;
        }

        public String getWheelNumber() {
            return wheelNumber;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public static class UserTemplate {
        private String id;

        public String getId() {
            return id;
        }
    }
}
