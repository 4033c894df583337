package net.brarinex.easywalking.been;

/**
 * 余额退款 (user/recharge/refund) 的结果
 */
public class RechargeRefundBean extends HttpBaseBean {
}
