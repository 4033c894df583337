/*
 * Response wrapper with a FaultLotteryBean payload: a coupon flag, a copywriter text and a num
 * string.
 */
package net.brarinex.easywalking.been;

public class FaultLottery extends HttpBaseBean {

    private FaultLotteryBean data;

    public FaultLotteryBean getData() {
        return data;
    }

    public void setData(FaultLotteryBean data) {
        this.data = data;
    }

    public static class FaultLotteryBean {

        /**
         * coupon is a boxed Boolean, so it is null when unset, and if (getCoupon()) then throws
         * NullPointerException. Compare against Boolean.TRUE instead.
         */
        private Boolean coupon;
        private String copywriter;
        private String num;

        public Boolean getCoupon() {
            return coupon;
        }

        public void setCoupon(Boolean coupon) {
            this.coupon = coupon;
        }

        public String getCopywriter() {
            return copywriter;
        }

        public void setCopywriter(String copywriter) {
            this.copywriter = copywriter;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
