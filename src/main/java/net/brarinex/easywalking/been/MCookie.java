package net.brarinex.easywalking.been;

public class MCookie {
	public static int isSaoma=0;//0开5闭
    public static String sessionId;//如果还是null说明没成功活着不清啊
    public static int wxpaystat=0;//微信支付搞得  0没支付1支付2支付失败 说的是那个endwxpay
    public static int wuliReturn=0;//0默认        10未保存地址信息    20已保存地址但未修改地址  30已保存地址并修改地址
    public static int isPayStatus=0;//0支付完成界面   10支付完成使用完成界面

    public static int MYLOCATION = 0;
}
