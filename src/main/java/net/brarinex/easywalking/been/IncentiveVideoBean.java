/*
 * Response whose data is an int count. It defaults to 0 when absent.
 */
package net.brarinex.easywalking.been;

/**
 * 已观看的视频数
 */
public class IncentiveVideoBean extends HttpBaseBean {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
