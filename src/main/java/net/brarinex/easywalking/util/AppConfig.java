/*
 * Holds app-wide mutable static settings and keys; setting routeRecording to 1 makes each location
 * fix extend the stored ride route.
 */
package net.brarinex.easywalking.util;

public class AppConfig {
	/**
	 * 骑行记录路线的配置
	 */
	public static int routeRecording = 0;
	
	public static String appId = "YOUR_WECHAT_APP_ID";
	public static String partner;
	/**
	 * 关于页显示"检查更新"
	 */
	public static boolean showUpdate = true;
	public static String appKey = "YOUR_APP_KEY";
	
	public static String qqAppId = "YOUR_QQ_APP_ID";
	public static String appSecret = "YOUR_APP_SECRET";
}
