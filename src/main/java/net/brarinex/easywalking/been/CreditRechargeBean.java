/*
 * Response for the credit deposit, with data holding the amount paid, the credit amount and the
 * pay status. Amounts are in 分, so a creditAmount of 9900 means 99.00 yuan.
 */
package net.brarinex.easywalking.been;

/**
 * 信用金 (user/credit/recharge, user/emsure/refund): 金额为分, payStatus 1 未支付 2 已支付 3 已退还
 */
public class CreditRechargeBean extends HttpBaseBean {

    private CreditBean data;

    public CreditBean getData() {
        return data;
    }

    public void setData(CreditBean data) {
        this.data = data;
    }

    public static class CreditBean {
        private int payCreditAmount;
        private int creditAmount;
        /**
         * payStatus defaults to 0 when absent, which matches none of the codes 1 to 3.
         */
        private int payStatus;

        public int getPayCreditAmount() {
            return payCreditAmount;
        }

        public int getCreditAmount() {
            return creditAmount;
        }

        public int getPayStatus() {
            return payStatus;
        }
    }
}
