/*
 * Response holding the user's cards. Each card has a name, a number and an end date. The list
 * stays null when absent.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 乐享卡: one page of the user's cards.
 */
public class LeXiangKa extends HttpBaseBean {

    private List<LeXiangKaBean> data;

    public List<LeXiangKaBean> getData() {
        return data;
    }

    public static class LeXiangKaBean {
        private String name;
        private String cardNo;
        /**
         * LeXiangKaAdapter passes this long to DateUtil.formatDate. It is 0 when absent.
         */
        private long endDate;

        public String getName() {
            return name;
        }

        public String getCardNo() {
            return cardNo;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
