/*
 * Reply whose data is the voucher count as an int, which stays 0 until it is set.
 */
package net.brarinex.easywalking.been;

/**
 * 代金券数量 (user/coupon/count 的回复)
 */
public class VoucherNumResp extends HttpBaseBean {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
