/*
 * Response for the startup popups: a notice flag with its list of notice texts, a lottery flag,
 * and a pop flag with one popup item. Nothing in this class ties a flag to its payload.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 公告和活动弹窗
 */
public class Notice extends HttpBaseBean {

    private NoticeBean data;

    public NoticeBean getData() {
        return data;
    }

    public static class NoticeBean {
        /**
         * Each boolean defaults to false when absent. Because a flag does not guarantee its
         * payload, check noticeVO and pop for null even when a flag is true.
         */
        private boolean noticeFlag;
        private List<noticeVOBean> noticeVO;
        private boolean lotteryFlag;
        private boolean popFlag;
        private PopBean pop;

        public boolean isNoticeFlag() {
            return noticeFlag;
        }

        public List<noticeVOBean> getNoticeVO() {
            return noticeVO;
        }

        public boolean isLotteryFlag() {
            return lotteryFlag;
        }

        public boolean isPopFlag() {
            return popFlag;
        }

        public PopBean getPop() {
            return pop;
        }

        /**
         * This nested type keeps its lowercase name. Each entry carries one details String.
         */
        public static class noticeVOBean {
            private String details;

            public String getDetails() {
                return details;
            }
        }

        /**
         * PopBean has the same fields as Campaign.CampaignBean plus click, but the two classes are
         * separate and cannot be used in place of each other.
         */
        public static class PopBean {
            private String imgAddress;
            /**
             * click is a String, not a boolean, so compare its value as text.
             */
            private String click;
            private String address;
            private String title;
            private String describe;
            private String typeId;
            private String smallIcon;

            public String getImgAddress() {
                return imgAddress;
            }

            public String getClick() {
                return click;
            }

            public String getAddress() {
                return address;
            }

            public String getTitle() {
                return title;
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
}
