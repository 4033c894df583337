/*
 * WeChat open platform IDs in static fields; the app ID is copied from AppConfig.appId when the
 * class loads.
 */
package net.brarinex.easywalking.util;

/**
 * 微信开放平台配置
 */
public class WeChatConfig {
	public static String APP_ID = AppConfig.appId;
	public static String PARTNER_ID = "YOUR_MCH_ID";
}
