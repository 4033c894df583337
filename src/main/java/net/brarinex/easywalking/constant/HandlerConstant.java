package net.brarinex.easywalking.constant;

/**
 * Message codes start at 10000, away from the 20000 range in HandlerConstant1, so both sets can
 * share one handler.
 */
public class HandlerConstant {
    /**
     * The one generic failure code. The others mark success, except COUPON_REDEEM_EX_ERROR.
     */
    public static final int REQUST_ERROR = 10000;//网络请求错误
    public static final int Get_SMS_SUCCESS = 10001;//获取验证码成功
    public static final int LOGIN_SUCCESS = 10002;//登录成功
    public static final int GET_VOUCHER_NUM_SUCCESS = 10003;//获取代金券数量成功
    public static final int SEARCH_VOUCHER_SUCCESS = 10004;//查看代金券成功
    public static final int SET_NIK_NAME_SUCCESS = 10005;//设置昵称成功
    public static final int UPLOAD_HEAD_SUCCESS = 10006;//上传图片成功
    public static final int UPLOAD_REPORT_SUCCESS = 10007;//上传故障成功
    public static final int COUPON_REDEEM_EX_SUCCESS = 10008;//兑换优惠券成功
    public static final int COUPON_REDEEM_EX_ERROR = 10009;//兑换优惠券失败
    public static final int GET_PAY_MODEL_SUCCESS = 10010;//获取支付方式成功
    public static final int RECHARGE_REFUND_SUCCESS = 10011;//充值退款成功
}
