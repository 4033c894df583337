/*
 * Response wrapper whose data is a list of RedBagBean entries, each with an id, an int type, a
 * status string, an amount string and a creation timestamp.
 */
package net.brarinex.easywalking.been;

import java.util.List;

public class RedBagDetailBean extends HttpBaseBean {

    /**
     * No default list is assigned, so getData returns null when the payload carried none.
     */
    private List<RedBagBean> data;

    public List<RedBagBean> getData() {
        return data;
    }

    public class RedBagBean {

        private String id;
        private int type;
        private String status;
        private String amount;
        private long createDate;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
