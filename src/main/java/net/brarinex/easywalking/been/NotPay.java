/*
 * Response wrapper for an unpaid order. Its NotPayBean payload carries the account order number,
 * an int debt, the ride data id, and four long timestamps for the reservation window and the ride
 * window.
 */
package net.brarinex.easywalking.been;

public class NotPay extends HttpBaseBean {

    private NotPayBean data;

    public NotPayBean getData() {
        return data;
    }

    public void setData(NotPayBean data) {
        this.data = data;
    }

    public static class NotPayBean {

        private String accountOrderNo;
        /**
         * debt is a primitive int, so an absent value reads 0, the same as no debt, and nothing
         * here scales it.
         */
        private int debt;

        /**
         * The four timestamps are primitive longs, so a missing one reads 0 rather than null.
         * Nothing checks that an end comes after its start.
         */
        private long reserveDate;
        private long  reserveEndDate;
        private long cyclingStartDate;
        private long cyclingEndDate;
        private String cyclingDataId;

        public String getCyclingDataId() {
            return cyclingDataId;
        }

        public void setCyclingDataId(String cyclingDataId) {
            this.cyclingDataId = cyclingDataId;
        }

        public String getAccountOrderNo() {
            return accountOrderNo;
        }

        public void setAccountOrderNo(String accountOrderNo) {
            this.accountOrderNo = accountOrderNo;
        }

        public long getReserveDate() {
            return reserveDate;
        }

        public void setReserveDate(long reserveDate) {
            this.reserveDate = reserveDate;
        }

        public long getReserveEndDate() {
            return reserveEndDate;
        }

        public void setReserveEndDate(long reserveEndDate) {
            this.reserveEndDate = reserveEndDate;
        }

        public long getCyclingStartDate() {
            return cyclingStartDate;
        }

        public void setCyclingStartDate(long cyclingStartDate) {
            this.cyclingStartDate = cyclingStartDate;
        }

        public long getCyclingEndDate() {
            return cyclingEndDate;
        }

        public void setCyclingEndDate(long cyclingEndDate) {
            this.cyclingEndDate = cyclingEndDate;
        }

        public int getDebt() {
            return debt;
        }

        public void setDebt(int debt) {
            this.debt = debt;
        }
    }
}
