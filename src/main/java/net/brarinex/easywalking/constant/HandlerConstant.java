/*
 * Gives each request outcome its own int code, so one switch over an int can branch per case.
 * Every value here is distinct, and two equal values used as case labels in one switch would not
 * compile. Most names end in SUCCESS; REQUST_ERROR and COUPON_REDEEM_EX_ERROR are the only ones
 * that name a failure.
 */
package net.brarinex.easywalking.constant;

/**
 * Message codes: 10000 up, then a second range from 20000 up, so both sets can share one handler.
 * A new code should take the next free value of the second range, 20043.
 */
public class HandlerConstant {
    /**
     * The first range is contiguous from 10000 to 10011, leaving the codes up to 19999 unused.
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
    /**
     * The second range starts here and runs without gaps up to 20042.
     */
    public static final int GETABVERT_SUCCESS = 20000;
    public static final int GETDISTANCE_SUCCESS = 20001;
    public static final int UPLOAD_SHARE_SUCCESS = 20002;
    public static final int SHARE_SUCCESS = 20003;
    public static final int GET_CONVERT_SUCCESS = 20004;
    public static final int CONVERT_SUCCESS = 20005;
    public static final int GET_CREDITlIST_SUCCESS = 20006;
    /**
     * The SUCCESS2 variant takes the next value, so a switch handles it as a separate case from
     * 20006.
     */
    public static final int GET_CREDITlIST_SUCCESS2 = 20007;
    public static final int GET_DISTANCELIST_SUCCESS = 20008;
    public static final int GET_DISTANCELIST_SUCCESS2 = 20009;
    public static final int FAULT_SUCCESS = 20010;
    public static final int FEEDBACK_SUCCESS = 20011;
    public static final int GET_PRICE_SUCCESS = 20012;
    public static final int GET_CODE_SUCCESS = 20013;
    public static final int REFUND_SUCCESS = 20014;
    public static final int UPLOAD_CARIMG_SUCCESS = 20015;
    /**
     * ABStateConstant also declares OPEN_LOCK_SUCCESS, with the value 2. Where both classes are in
     * scope, qualify the name with its class.
     */
    public static final int OPEN_LOCK_SUCCESS = 20016;
    public static final int RENDOM_BESPOKE_SUCCESS = 20017;
    public static final int GET_CARLIST_SUCCESS = 20018;
    public static final int GET_ISORDER_SUCCESS = 20019;
    public static final int CALANCE_BESPOKE_SUCCESS = 20020;
    public static final int BALANCE_SUCCESS = 20021;
    public static final int CYCLING_UPLOAD_SUCCESS = 20022;
    public static final int GET_VERSION_SUCCESS = 20023;
    public static final int GET_USERINFO_SUCCESS = 20024;
    public static final int CANCLE_OCCUPY_SUCCESS = 20025;
    public static final int SCAN_BIKECODE_SUCCESS = 20026;
    public static final int GET_NOTPAY_SUCCESS = 20027;
    /**
     * PAY_SUCCESS also exists in ABStateConstant, as 17, so the unqualified name is ambiguous once
     * both are imported statically.
     */
    public static final int PAY_SUCCESS = 20028;
    public static final int PAY_BANK_SUCCESS = 20029;
    public static final int QUALIFICATION_SUCCESS = 20030;
    public static final int GET_BLEPWD_SUCCESS =20031;
    public static final int DOWNLOAD_SUCCESS = 20032;
    public static final int GET_CAMPAIGN_SUCCESS = 20033;
    public static final int GET_CAMPAIGN_SUCCESS2 = 20034;
    /**
     * This name has no SUCCESS suffix, but it belongs to the same range as its neighbours.
     */
    public static final int IS_SHOW_WEI = 20035;
    public static final int NOT_SCANBLE_SUCCESS = 20036;
    public static final int GET_TASKLIST_SUCCESS = 20037;
    public static final int GET_TASKLIST_SUCCESS2 = 20038;
    public static final int GET_TASKDETAILS_SUCCESS = 20039;
    public static final int GET_REWARD_SUCCESS = 20040;
    public static final int GET_TASKPOP_SUCCESS = 20041;
    /**
     * This is the highest code in use.
     */
    public static final int TEMP_LOCK_SUCCESS = 20042;
}
