/*
 * Plain data holder for an exchange response whose data part carries an effiPrestige number and a
 * list of coupon entries, each with a display name, batch id, amount, description and prestige.
 * Every member is a setter or getter that stores or returns a field as is, with no checks and no
 * defaults beyond Java's zero and null.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 兑换
 */

public class Convert extends HttpBaseBean {
    /**
     * Stays null until setData is called, and getData returns it unchanged, so callers must check
     * for null before reading coupons or effiPrestige.
     */
    private ConvertBean data;

    public ConvertBean getData() {
        return data;
    }

    public void setData(ConvertBean data) {
        this.data = data;
    }

    public static class ConvertBean {
        private int effiPrestige;
        /**
         * The list passed to setCoupons is kept by reference, not copied, so later changes the
         * caller makes to it show through getCoupons.
         */
        private List<ConvertBeans> coupons;

        public void setEffiPrestige(int effiPrestige) {
            this.effiPrestige = effiPrestige;
        }

        public List<ConvertBeans> getCoupons() {
            return coupons;
        }

        public void setCoupons(List<ConvertBeans> coupons) {
            this.coupons = coupons;
        }

        public int getEffiPrestige() {
            return effiPrestige;
        }

        /**
         * One coupon entry: int fields read as 0 and String fields as null when their setters were
         * never called.
         */
        public static class ConvertBeans {
            private String displayName;
            private String batchId;
            private int amount;
            private String couponDescribe;
            private int prestige;

            public void setBatchId(String batchId) {
                this.batchId = batchId;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public void setCouponDescribe(String couponDescribe) {
                this.couponDescribe = couponDescribe;
            }

            public void setPrestige(int prestige) {
                this.prestige = prestige;
            }

            public String getBatchId() {
                return batchId;
            }

            public int getAmount() {
                return amount;
            }

            public String getCouponDescribe() {
                return couponDescribe;
            }

            public int getPrestige() {
                return prestige;
            }

          public   String getDisplayName() {
                return displayName;
            }

          public   void setDisplayName(String displayName) {
                this.displayName = displayName;
            }
        }
    }
}
