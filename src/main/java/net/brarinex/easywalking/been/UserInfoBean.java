/*
 * Carries the signed-in user's profile, both tokens, the member level display fields, a set of
 * balances and some counters in one DataBean. The balance and counter fields, the status, the
 * nickname and the head have setters, so code holding a DataBean can change them in place. id,
 * mobile, both tokens, the type fields and exemptCreditFlag only have getters and keep whatever
 * the reply carried.
 */
package net.brarinex.easywalking.been;

/**
 * 用户信息, data 同时存为 "userBean" (金额单位: 分)
 */
public class UserInfoBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String mobile;
        private String nickname;
        private String head;
        /**
         * The same key name, access_token, is what AppUtils.isLoggedIn looks up in preferences to
         * decide whether the user is signed in.
         */
        private String access_token;
        private String auth_token;
        private String typeDesc;
        private String typeImage;
        private String bigImage;
        /**
         * Kept as a String even though it is named a weight; parse it before any numeric
         * comparison.
         */
        private String typeWeight;
        private int status;
        /**
         * Balances are doubles in fen according to the class note. AppUtils.formatMoney only
         * rounds to two decimals and converts no units, so 1250 fen would print as 1250.00.
         */
        private double balance;
        /**
         * normalBalance, saleBalance, redPacketBalance, scenicBalance, cardBalance and
         * redcarBalance are separate pots. Nothing here keeps them summing to balance, so setting
         * one leaves balance unchanged.
         */
        private double normalBalance;
        private double saleBalance;
        private double redPacketBalance;
        private double scenicBalance;
        private double cardBalance;
        private double redcarBalance;
        /**
         * Total distance ridden, a double that can be fractional; it is not in fen like the
         * balances.
         */
        private double totalKm;
        private int activityNum;
        private int prestige;
        /**
         * Has no setter, so it always stays as the reply delivered it.
         */
        private boolean exemptCreditFlag;

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * setNickname and setHead change only this object; nothing here stores or uploads the new
         * values.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getBigImage() {
            return bigImage;
        }

        public String getTypeWeight() {
            return typeWeight;
        }

        public String getTypeImage() {
            return typeImage;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getNormalBalance() {
            return normalBalance;
        }

        public void setNormalBalance(double normalBalance) {
            this.normalBalance = normalBalance;
        }

        public double getSaleBalance() {
            return saleBalance;
        }

        public void setSaleBalance(double saleBalance) {
            this.saleBalance = saleBalance;
        }

        public double getRedPacketBalance() {
            return redPacketBalance;
        }

        public void setRedPacketBalance(double redPacketBalance) {
            this.redPacketBalance = redPacketBalance;
        }

        public double getScenicBalance() {
            return scenicBalance;
        }

        public void setScenicBalance(double scenicBalance) {
            this.scenicBalance = scenicBalance;
        }

        public double getCardBalance() {
            return cardBalance;
        }

        public void setCardBalance(double cardBalance) {
            this.cardBalance = cardBalance;
        }

        public double getRedcarBalance() {
            return redcarBalance;
        }

        public void setRedcarBalance(double redcarBalance) {
            this.redcarBalance = redcarBalance;
        }

        public double getTotalKm() {
            return totalKm;
        }

        public void setTotalKm(double totalKm) {
            this.totalKm = totalKm;
        }

        public int getActivityNum() {
            return activityNum;
        }

        public void setActivityNum(int activityNum) {
            this.activityNum = activityNum;
        }

        public int getPrestige() {
            return prestige;
        }

        public void setPrestige(int prestige) {
            this.prestige = prestige;
        }

        public boolean isExemptCreditFlag() {
            return exemptCreditFlag;
        }
    }
}
