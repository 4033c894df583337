/*
 * Three calls over the IsRechargeApi Retrofit service: getPrice fetches IsRecharge data, getCode
 * asks for a code, and refund submits a code. Each method posts its body under its own success
 * code and REQUST_ERROR on a failed call. A non-2xx reply posts the success code with the null
 * body Retrofit gives, so receivers must check for null. The methods share no state, so any order
 * between them is left to the caller.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.IsRechargeApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 退款
 *
 */
public class IsRechargeHttp extends BaseRequst {

	/**
	 * Sends an empty map; the IsRecharge body is posted as GET_PRICE_SUCCESS.
	 */
	public static void getPrice(final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		ApiClient.getRetrofit().create(IsRechargeApi.class).getPrice(map)
				.enqueue(new Callback<IsRecharge>() {
					@Override
					public void onResponse(Call<IsRecharge> call,
							Response<IsRecharge> response) {
						sendMessage(handler, HandlerConstant.GET_PRICE_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<IsRecharge> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}

	/**
	 * Also takes no parameters; its base reply arrives as GET_CODE_SUCCESS.
	 */
	public static void getCode(final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		ApiClient.getRetrofit().create(IsRechargeApi.class).getCode(map)
				.enqueue(new Callback<HttpBaseBean>() {
					@Override
					public void onResponse(Call<HttpBaseBean> call,
							Response<HttpBaseBean> response) {
						sendMessage(handler, HandlerConstant.GET_CODE_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<HttpBaseBean> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}

	/**
	 * The code argument is sent under the key smscode, and the base reply is posted as
	 * REFUND_SUCCESS.
	 */
	public static void refund(String code, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("smscode", code);
		ApiClient.getRetrofit().create(IsRechargeApi.class).refund(map)
				.enqueue(new Callback<HttpBaseBean>() {
					@Override
					public void onResponse(Call<HttpBaseBean> call,
							Response<HttpBaseBean> response) {
						sendMessage(handler, HandlerConstant.REFUND_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<HttpBaseBean> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}
}
