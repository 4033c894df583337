/*
 * Response whose data is a single boolean. It defaults to false when absent, so check isSussess as
 * well.
 */
package net.brarinex.easywalking.been;

/**
 * 金币兑换结果
 */
public class ExchangeTiketBean extends HttpBaseBean {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
