/*
 * Holds a VipBean under data in an HttpBaseBean subclass that also implements Serializable. The
 * static nested VipBean implements Serializable as well, so the data it carries can be written out
 * with the outer object.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class VipInfo extends HttpBaseBean implements Serializable {


    private VipBean data;

    public VipBean getData() {
        return data;
    }

    public void setData(VipBean data) {
        this.data = data;
    }

    public static class VipBean implements Serializable {

        /**
         * templateMoney, type and payMethod are ints defaulting to 0, so a 0 cannot be told apart
         * from a value that was never set.
         */
        private int templateMoney;
        private int type;
        private int payMethod;
        /**
         * buyTime and expireTime are primitive long, so an unset time reads as 0 rather than null,
         * and nothing here compares them or checks for expiry.
         */
        private long buyTime;
        private long expireTime;

        public int getTemplateMoney() {
            return templateMoney;
        }

        public void setTemplateMoney(int templateMoney) {
            this.templateMoney = templateMoney;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(int payMethod) {
            this.payMethod = payMethod;
        }

        public long getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(long buyTime) {
            this.buyTime = buyTime;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }
    }
}
