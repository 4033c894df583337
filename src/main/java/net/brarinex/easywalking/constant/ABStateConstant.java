package net.brarinex.easywalking.constant;

/**
 * Lock and payment states. Most actions take three consecutive values for in progress, success and
 * failure, so every value must stay distinct.
 */
public class ABStateConstant {
    public static final int NORMAL_STATE = 0;//正常状态

    public static final int OPEN_LOCK_ING = 1;//正在开锁
    public static final int OPEN_LOCK_SUCCESS = 2;//开锁成功
    public static final int OPEN_LOCK_FAILURE = 3;//开锁失败
    public static final int CLOSE_LOCK_ING = 4;//正在关锁
    public static final int CLOSE_LOCK_SUCCESS = 5;//关锁成功
    public static final int CLOSE_LOCK_FAILURE = 6;//关锁失败
    public static final int VALIDATION_ING = 7;//正在验证
    public static final int VALIDATION_SUCCESS = 8;//验证成功
    public static final int VALIDATION_FAILURE = 9;//验证失败
    public static final int FLASH_ING = 10;//正在闪关
    public static final int FLASH_SUCCESS = 11;//闪关成功
    public static final int FLASH_FAILURE = 12;//闪关失败
    public static final int RING_ING = 13;//正在鸣叫
    public static final int RING_SUCCESS = 14;//鸣叫成功
    public static final int RING_FAILURE = 15;//鸣叫失败
    public static final int PAY_ING = 16;//支付中
    public static final int PAY_SUCCESS = 17;//支付成功
    public static final int PAY_FAILURE = 18;//支付失败
    /**
     * A lone failure state with no in-progress or success partner.
     */
    public static final int SEND_DATA_FAILURE = 19;//发送数据失败
    /**
     * The temporary lock states take their own values, 20 to 25, apart from the normal open and
     * close states.
     */
    public static final int OPEN_LOCK_TEM_ING = 20;//临时 正在开锁
    public static final int OPEN_LOCK_TEM_SUCCESS = 21;//临时 开锁成功
    public static final int OPEN_LOCK_TEM_FAILURE = 22;//临时 开锁失败
    public static final int CLOSE_LOCK_TEM_ING = 23;//临时 正在关锁
    public static final int CLOSE_LOCK_TEM_SUCCESS = 24;//临时 关锁成功
    public static final int CLOSE_LOCK_TEM_FAILURE = 25;//临时 关锁失败

}
