/*
 * Response for the settlement after a bike is returned. data holds the ride's start and end times,
 * its costs and penalty, the payment type, the balance, an order number and the bike code. Only
 * the inner bean is Serializable.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

/**
 * 还车结算
 */
public class CycleEnd extends HttpBaseBean {

    private CycleEndBean data;

    public CycleEndBean getData() {
        return data;
    }

    /**
     * The inner bean, not the CycleEnd wrapper, is what can go into an Intent extra. Because it is
     * a static nested class, serializing it does not pull in an outer instance.
     */
    public static class CycleEndBean implements Serializable {
        /**
         * Both dates default to 0. A duration computed as end minus start only makes sense when
         * both dates are set.
         */
        private long cyclingStartDate;
        private long cyclingEndDate;
        /**
         * Cost fields use mixed types: totalCost, cyclingCost and balance are ints, punishCost is
         * a String, and redcarAmount is a double. Each needs its own handling when shown or
         * summed.
         */
        private int totalCost;
        private int cyclingCost;
        private String punishCost;
        private int punishType;
        private String payTypeStr;
        private String chargeItem;
        private int balance;
        private String accountOrderNo;
        private double redcarAmount;
        private String detailId;
        private String bikeCode;

        public long getCyclingStartDate() {
            return cyclingStartDate;
        }

        public long getCyclingEndDate() {
            return cyclingEndDate;
        }

        public int getTotalCost() {
            return totalCost;
        }

        public int getCyclingCost() {
            return cyclingCost;
        }

        public String getPunishCost() {
            return punishCost;
        }

        public int getPunishType() {
            return punishType;
        }

        public String getPayTypeStr() {
            return payTypeStr;
        }

        public String getChargeItem() {
            return chargeItem;
        }

        public int getBalance() {
            return balance;
        }

        public String getAccountOrderNo() {
            return accountOrderNo;
        }

        public double getRedcarAmount() {
            return redcarAmount;
        }

        public String getDetailId() {
            return detailId;
        }

        public String getBikeCode() {
            return bikeCode;
        }
    }
}
