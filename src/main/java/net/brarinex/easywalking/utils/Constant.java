package net.brarinex.easywalking.utils;

public class Constant {
  public static String APP_ID = "YOUR_WECHAT_APP_ID";
  public static String MCH_ID = "YOUR_MCH_ID";

  public static String upload_path;

  /**
   * GetLocation reads this: 1 adds up ride distance on each fix, 4 tries to reconnect to the lock
   * near the temporary lock spot.
   */
  public static int type = 3; // 定位 1 骑行中， 2：寻桩  3:主页 4:结束订单
}
