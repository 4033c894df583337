/*
 * Response holding a list of messages. Each message has an id, a title, a description, a detail,
 * an image address, a link, a creation time and a read status. Only the item bean is Serializable.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class News extends HttpBaseBean {

    private List<NewsBean> data;

    public List<NewsBean> getData() {
        return data;
    }

    /**
     * setData replaces the list reference wholesale.
     */
    public void setData(List<NewsBean> data) {
        this.data = data;
    }

    /**
     * Items are Serializable and static, so a single message can go into an Intent extra without
     * its wrapper.
     */
    public static class NewsBean implements Serializable {
        private String id;
        private String title;
        private String description;
        private String detail;
        private String imgUrl;
        private String url;
        /**
         * createDate is a long that defaults to 0 when absent.
         */
        private long createDate;
        /**
         * 0 未读, 1 已读
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDetail() {
            return detail;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }

        public long getCreateDate() {
            return createDate;
        }

        public int getStatus() {
            return status;
        }

        /**
         * This is the only setter on an item, so code can mark a message read (1) without fetching
         * a new response.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
