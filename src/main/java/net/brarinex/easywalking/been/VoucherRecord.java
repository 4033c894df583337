/*
 * Reply listing past vouchers. Each entry reuses Voucher.DataBean's name, amount and validity
 * times and adds useStatus, which tells a used voucher from an expired one.
 */
package net.brarinex.easywalking.been;

import java.util.List;

/**
 * 优惠券使用记录, 金额单位为分
 */
public class VoucherRecord extends HttpBaseBean {

    private List<VoucherRecordBean> data;

    public List<VoucherRecordBean> getData() {
        return data;
    }

    public void setData(List<VoucherRecordBean> data) {
        this.data = data;
    }

    public static class VoucherRecordBean extends Voucher.DataBean {
        /**
         * 0 已使用, 其他 已过期
         */
        private int useStatus;

        public int getUseStatus() {
            return useStatus;
        }
    }
}
