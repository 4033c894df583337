/*
 * Server reply for the recharge screen: data bundles the promotion text, a promotion switch and
 * the selectable amounts. Each amount entry pairs an id with an amount and a sale amount, both
 * held as doubles. Apart from setData, which replaces the whole block, every field is read-only,
 * so callers only read what the reply carried.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 充值金额列表 (user/recharge/item): 活动说明 content, 活动开关 flag, 金额列表 list (分)
 */
public class PayMoneyBean extends HttpBaseBean {

    private HeadData data;

    public HeadData getData() {
        return data;
    }

    public void setData(HeadData data) {
        this.data = data;
    }

    public static class HeadData {
        private String content;
        private boolean flag;
        private List<DataBean> list;

        public String getContent() {
            return content;
        }

        public boolean isFlag() {
            return flag;
        }

        public List<DataBean> getList() {
            return list;
        }

        public static class DataBean {
            private String id;
            private double amount;
            private double saleAmount;

            public String getId() {
                return id;
            }

            public double getAmount() {
                return amount;
            }

            public double getSaleAmount() {
                return saleAmount;
            }
        }
    }
}
