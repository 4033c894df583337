/*
 * Data holder for a credit-score response whose data is a list of records, each with an item text,
 * an addOrSub int, a score and a createDate held as a long. All members only store and return
 * fields.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 信誉值
 */

public class Credit extends HttpBaseBean {
    /**
     * Public as well as reachable through the accessors, so code can assign it directly and bypass
     * setData.
     */
    public List<CreditBean> data;

    public void setData(List<CreditBean> data) {
        this.data = data;
    }

    public List<CreditBean> getData() {
        return data;
    }

    public static class CreditBean {
        private String item;
        private int addOrSub;
        private int score;
        private long createDate;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public void setAddOrSub(int addOrSub) {
            this.addOrSub = addOrSub;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getAddOrSub() {
            return addOrSub;
        }

        public int getScore() {
            return score;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
