/*
 * Sets up a WebView so page scripts can call into the app: JavaScript is turned on and the hosting
 * Activity is exposed under the name in JS_NAME. getSignedParams gives pages the same signed
 * parameters as a normal request, as JSON.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import net.brarinex.easywalking.application.MyApplication;

import java.util.HashMap;

/**
 * WebView 全局配置: 开启 JavaScript, 并把页面所在的 Activity 作为 JS 接口加入
 */
public class WebViewConfigurator {

	/** 页面调用 App 方法时所用的对象名 */
	public static final String JS_NAME = "android";

	private static WebViewConfigurator instance;

	public static synchronized WebViewConfigurator getInstance() {
		if (instance == null) {
			instance = new WebViewConfigurator();
		}
		return instance;
	}

	public void configure(WebView webView, Activity activity) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(activity, JS_NAME);
	}

	/**
	 * 给 H5 页面的签名参数(令牌、客户端、时间戳、签名), JSON 格式
	 */
	public String getSignedParams() {
		// An empty map with type 1 yields the token if stored, client=1, timestamp and sign.
		return MyApplication.gson.toJson(ParamSigner.getInstance().signParams(new HashMap<String, String>(), 1));
	}
}
