/*
 * Reply listing usable vouchers. Each DataBean holds a display name, an integer amount and start
 * and end times as longs. VoucherRecord's entries extend this DataBean, so any change to its
 * fields also changes the record entries.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 可用优惠券, 金额单位为分
 */
public class Voucher extends HttpBaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String displayName;
        private int amount;
        private long startTime;
        private long endTime;

        public String getDisplayName() {
            return displayName;
        }

        public int getAmount() {
            return amount;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
