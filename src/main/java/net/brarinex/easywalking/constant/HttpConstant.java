/*
 * Builds every server endpoint as one base address plus a relative path. IP ends in a slash and no
 * path begins with one, so each join has exactly one separator. Every field is a static final
 * String made from literals, which makes it a compile-time constant that Java inlines into the
 * classes reading it. After IP changes, those classes must be recompiled as well, or they keep the
 * old address.
 */
package net.brarinex.easywalking.constant;

public class HttpConstant {
        /**
         * The trailing slash is required. Without it, IP+"sms/send" would run the last label of
         * the host straight into "sms" and give a different host name.
         */
        public static final String IP = "https://api.app.example/";
    /**
     * Resolves to the base followed by sms/send. Every other endpoint is formed the same way.
     */
    public static final String GET_CODE = IP+"sms/send";
    public static final String ABVERT = IP+"ad/get";
    public static final String LOGIN = IP+"sms/login";
    public static final String SHARE = IP+"user/share";
    public static final String SHARE_ADD_CREDIT = IP+"user/share/prestige";
    public static final String FIND_CREDIT = IP+"user/prestige/couponList";
    public static final String CONVERT_YES = IP+"user/prestige/ex";
    public static final String FIND_CREDIT_LIST = IP+"user/prestige/record/find";
    public static final String GET_DISTANCE = IP+"user/journey";
    public static final String GET_DISTANCE_DETAILS = IP+"user/journey/detail";
    public static final String FAULT_UPLOAD = IP+"user/bike/repair";
    public static final String FEED_BACK = IP+"user/feedback";
    public static final String FIND_PRICE = IP+"user/credit/price";
    public static final String RECHARTE_CODE = IP+"user/sms/refund/send";
    public static final String REFUND = IP+"user/credit/refund";
    public static final String FIND_CARLIST = IP+"bike/location/list";
    public static final String IS_BESPEAK = IP+"user/inprogress/info";
    public static final String BESPEAK_BYCODE = IP+"user/reserve/bybike";
    public static final String CANCLE_BESPEAK = IP+"user/reserve/cancel";
    public static final String PARK = IP+"user/error/park";
    /**
     * Its path ends in return/bike. BALANCE_OK extends that path with /detail, and REMOTE_BALANCE
     * uses remote/ in place of cycling/.
     */
    public static final String USER_BALANCE = IP+"user/cycling/return/bike";//无蓝牙还车
    public static final String USER_RECHARGE_REFUND = IP+"user/recharge/refund";//充值退款
    public static final String EXCEPTION = IP+"server/exception";//服务器异常上报
    public static final String BALANCE_PAY = IP+"user/pay/balance";//余额支付
    public static final String REMOTE_BALANCE = IP+"user/remote/return/bike";
    public static final String UPLOAD_CARIMG = IP+"user/uploadpic";
    public static final String QUALIFICATION = IP+"user/auth/name";
    public static final String RANDOM_BESPEAK = IP+"user/reserve/byrandom";
    public static final String BALANCE_OK = IP+"user/cycling/return/bike/detail";
    public static final String FIND_VERSION = IP+"version/update";
    public static final String FIVE_SEARCH = IP+"user/balance/alert";
    public static final String GET_VOUCHER = IP+"user/coupon/list";
    public static final String COUPON_REDEEM_EX = IP+"user/coupon/redeem/ex";
    public static final String GET_USERINFO = IP+"user/info";
    public static final String SET_NAME = IP+"user/nickname/set";
    public static final String UPLOAD_HEAD = IP+"user/head/picupload";
    /**
     * The two temporary lock endpoints sit under plt/, not under user/ like most user actions.
     */
    public static final String TEMP_OPEN_LOCK = IP+"plt/cycling/tempOpenLock";
    public static final String TEMP_LOCK = IP+"plt/cycling/tempLock";
    public static final String CANCLE_OCCUPY = IP+"user/cacel/reserve";
    public static final String BANK_RECHARGE = IP+"user/gather";
    public static final String WEIXIN_ZHIFU = IP+"user/wechat/apply";
    public static final String ZHIFUB_ZHIFU = IP+"user/alipay/apply";
    public static final String VOUCHER_NUM = IP+"user/coupon/count";
    public static final String CANCLE_BESPOKE_NUM = IP+"user/reserve/cancel/num";
    public static final String IS_SHOW_WEIPAY = IP+"weChat/display";
    public static final String GET_PAY_MODEL = IP+"user/recharge/item";
    public static final String GETCAR_BYCODE = IP+"user/use/bike";
    /**
     * The spaces around + change nothing; the value is the base plus user/cycling/bybike.
     */
    public static final String SCAN_OPLOCK = IP + "user/cycling/bybike";
    public static final String LOCK_UPDATE = IP+"firmware/version/update";
    public static final String NOT_PAY_ORDER = IP+"user/order/unpay";
    public static final String NOT_SCAN_BLE = IP+"user/bluetooth/timeout";
    public static final String BESPKE_OPLOCK = IP+"user/cycling/byreserve";
    /**
     * The task list, task details, reward and badge popup endpoints all share the user/task
     * prefix.
     */
    public static final String FIND_TASK_LIST = IP+"user/task/centre";
    public static final String FIND_TASK_DETAILS = IP+"user/task/details";
    public static final String GET_REWARD = IP+"user/task/award";
    public static final String GET_BLUE_KEY = IP+"user/bluetooth/key";
    public static final String VERIFY = IP+"user/bluetooth/verify";
    public static final String COMPAIGN_LIST = IP+"activity/get";
    public static final String GET_TASK_POP = IP+"user/task/badge/popup";
    /**
     * This goes to auth/login, a different path from the sms/login used by LOGIN.
     */
    public static final String FIND_ACCESS_TOKEN = IP+"auth/login";
}
