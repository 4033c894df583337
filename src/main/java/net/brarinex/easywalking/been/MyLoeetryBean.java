/*
 * Response holding a page of lottery tickets. Each ticket has two codes, ride count and distance,
 * a creation time, a boolean status, a level with its text, and an award amount. The nested
 * DataBean does not extend HttpBaseBean.
 */
package net.brarinex.easywalking.been;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 抽奖券: one page of lottery tickets.
 */
public class MyLoeetryBean extends HttpBaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Gson's SerializedName fills codeX from the JSON key "code", so the getter is getCodeX
         * while the payload key stays code.
         */
        @SerializedName("code")
        private String codeX;
        private String redeemCode;
        private int cyclingCount;
        private int cyclingDistance;
        private long createDate;
        /**
         * status is a boolean that defaults to false when absent.
         */
        private boolean status;
        private int level;
        private String levelDesc;
        /**
         * awardAmount is a double, unlike the int ride count and distance.
         */
        private double awardAmount;

        public String getCodeX() {
            return codeX;
        }

        public String getRedeemCode() {
            return redeemCode;
        }

        public int getCyclingCount() {
            return cyclingCount;
        }

        public int getCyclingDistance() {
            return cyclingDistance;
        }

        public long getCreateDate() {
            return createDate;
        }

        public boolean isStatus() {
            return status;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelDesc() {
            return levelDesc;
        }

        public double getAwardAmount() {
            return awardAmount;
        }
    }
}
