/*
 * Reply listing refund and withdrawal requests. Each RecordBean keeps the applied amount as a
 * String, the creation time as a long and an order type. It has both a numeric status and a
 * ready-made status text, so a screen can show statusDesc without mapping status itself.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 退款/提现记录 (user/refund/list)
 */
public class WithdrawRecordBean extends HttpBaseBean {

    private List<RecordBean> data;

    public List<RecordBean> getData() {
        return data;
    }

    public static class RecordBean {
        private String applyAmount;
        private long createDate;
        private String orderType;
        private int status;
        private String statusDesc;

        public String getApplyAmount() {
            return applyAmount;
        }

        public long getCreateDate() {
            return createDate;
        }

        public String getOrderType() {
            return orderType;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }
    }
}
