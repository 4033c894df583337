package net.brarinex.easywalking.been;

import java.util.List;

/**
 * There is no setter, and getData may return null.
 */
public class EBikeMoneyDetailBean extends HttpBaseBean {

    private List<MoneyDetailBean> data;


    public List<MoneyDetailBean> getData() {
        return data;
    }

    /**
     * One entry: what it was for, the amount in cents (negative when spent) and when.
     */
    public class MoneyDetailBean {
        private String title;
        private long money;
        private long createDate;

        public String getTitle() {
            return title;
        }

        public long getMoney() {
            return money;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
