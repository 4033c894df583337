/*
 * Response wrapper whose IntegralBean payload holds integral and integralCoin, both kept as
 * strings with no parsing.
 */
package net.brarinex.easywalking.been;

public class Integral extends HttpBaseBean {

    private IntegralBean data;

    public IntegralBean getData() {
        return data;
    }

    public void setData(IntegralBean data) {
        this.data = data;
    }



    public static class IntegralBean {

        /**
         * Because these are strings, a caller that needs numbers must parse them and handle
         * NumberFormatException.
         */
        private String integral;
        private String integralCoin;

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getIntegralCoin() {
            return integralCoin;
        }

        public void setIntegralCoin(String integralCoin) {
            this.integralCoin = integralCoin;
        }
    }
}
