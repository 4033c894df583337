/*
 * Starts in-app payments through the Alipay and WeChat SDKs from one shared instance, which is
 * bound to the Activity passed most recently to getInstance. The Alipay path runs the blocking pay
 * call on a new thread and returns the raw result string through the caller's Handler as message
 * 1. The WeChat path parses a JSON string into EAppWinXinPayResVO and sends a PayReq through the
 * WeChat API. getInstance must run before either pay method, because both read the static
 * activity.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.EAppWinXinPayResVO;

public class PayManager {

	private static PayManager instance = null;
	private static Activity activity;
	private static IWXAPI wxApi;
	
	public static PayManager getInstance(Activity context){
		if(instance == null){
			instance = new PayManager();
		}
		// Rebound on every call, even when the instance already exists, so each payment uses the
		// caller's current Activity.
		activity = context;
		return instance;
	}
	
	public void payWithAlipay(final String payInfo, final Handler handler){
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public void payWithWeChat(String EAppWinXinPayRes, Handler handler){
		EAppWinXinPayResVO reqVO = MyApplication.gson.fromJson(EAppWinXinPayRes, EAppWinXinPayResVO.class);
		sendWeChatPay(reqVO);
	}
	
	
	/*----------  微信支付  ---------------*/
    public static void sendWeChatPay(EAppWinXinPayResVO reqVO) {
        // A null VO ends the call at once, without a toast. Gson returns null for empty JSON, so
        // an empty string also stops here.
        if (reqVO == null) return;
        // 开放平台绑定的APPID
        wxApi = WXAPIFactory.createWXAPI(activity, WeChatConfig.APP_ID);
        //判断是否安装当前app（微信）
        if (!wxApi.isWXAppInstalled()) {
            // Without WeChat installed, only a short toast appears, and no request is sent.
            Toast.makeText(activity, R.string.please_install_the_WeChat_client_first, Toast.LENGTH_SHORT).show();
        } else {
            // 将该app注册到微信
            wxApi.registerApp(WeChatConfig.APP_ID);
            Logger.log(WeChatConfig.PARTNER_ID+"+++++");
            PayReq request = new PayReq();
            request.appId = WeChatConfig.APP_ID;
            request.partnerId = WeChatConfig.PARTNER_ID;
            request.prepayId = reqVO.getPrepayId();
            request.nonceStr = reqVO.getNonceStr();
            request.timeStamp = reqVO.getTimeStamp();
            request.packageValue = "Sign=WXPay";
            request.sign = reqVO.getSign();
            wxApi.sendReq(request);
        }
    }

}
