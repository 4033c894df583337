/*
 * Response wrapper with an IsRechargeBean payload: a price, a pay number, a creation timestamp and
 * a userGather flag.
 */
package net.brarinex.easywalking.been;

public class IsRecharge extends HttpBaseBean {

    /**
     * data is public as well as having accessors, so code can read or replace it directly without
     * the setter.
     */
    public IsRechargeBean data;


    public void setData(IsRechargeBean data) {
        this.data = data;
    }

    public IsRechargeBean getData() {
        return data;
    }

    public static class IsRechargeBean {

          /**
           * Absent values read 0.0 for price, 0 for createDate and false for userGather, which
           * cannot be told apart from real zero or false.
           */
          private double price;
          private String payNum;
          private long createDate;
          private boolean userGather;

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPayNum(String payNum) {
            this.payNum = payNum;
        }

        public double getPrice() {
            return price;
        }

        public String getPayNum() {
            return payNum;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setUserGather(boolean userGather) {
            this.userGather = userGather;
        }

        public boolean isUserGather() {
            return userGather;
        }
    }
}
