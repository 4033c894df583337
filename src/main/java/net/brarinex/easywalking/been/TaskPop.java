/*
 * Wraps a TaskPopBean under data in an HttpBaseBean subclass; the static nested bean holds only an
 * image URL string and a popup text string, both null until set, and neither setter checks its
 * input.
 */
package net.brarinex.easywalking.been;

public class TaskPop extends HttpBaseBean{

    private TaskPopBean data;

    public TaskPopBean getData() {
        return data;
    }

    public void setData(TaskPopBean data) {
        this.data = data;
    }

    public static class TaskPopBean {

        private String badgeImgUrl;
        private String popupInformation;

        public String getBadgeImgUrl() {
            return badgeImgUrl;
        }

        public void setBadgeImgUrl(String badgeImgUrl) {
            this.badgeImgUrl = badgeImgUrl;
        }

        public String getPopupInformation() {
            return popupInformation;
        }

        public void setPopupInformation(String popupInformation) {
            this.popupInformation = popupInformation;
        }
    }


}
