/*
 * Response wrapper with a Serializable RechargeCodeBean payload that holds cardAmount and
 * saleAmount as strings.
 */
package net.brarinex.easywalking.been;

import java.io.Serializable;

public class RechargeCode extends HttpBaseBean{

    private RechargeCodeBean data;

    public RechargeCodeBean getData() {
        return data;
    }

    public void setData(RechargeCodeBean data) {
        this.data = data;
    }


    public static class RechargeCodeBean implements Serializable {
        /**
         * The amounts stay raw strings. Nothing here parses or scales them, so callers convert
         * them and handle bad text themselves.
         */
        private String cardAmount;
        private String saleAmount;

        public String getCardAmount() {
            return cardAmount;
        }

        public void setCardAmount(String cardAmount) {
            this.cardAmount = cardAmount;
        }

        public String getSaleAmount() {
            return saleAmount;
        }

        public void setSaleAmount(String saleAmount) {
            this.saleAmount = saleAmount;
        }
    }
}
