/*
 * Reads the credit exchange data and submits an exchange, both through the ConvertApi Retrofit
 * service. findCredit sends an empty map and posts the Convert body as GET_CONVERT_SUCCESS.
 * convert sends batchId and posts the base reply as CONVERT_SUCCESS. A failed call posts
 * REQUST_ERROR with a null object, while a non-2xx reply still posts the success code with the
 * null body Retrofit gives.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Convert;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.ConvertApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 兑换
 *
 */

public class ConvertHttp extends BaseRequst {

	/**
	 * Takes nothing beyond the handler, yet the empty map is still passed to the service method.
	 */
	public static void findCredit(final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		ApiClient.getRetrofit().create(ConvertApi.class).findCredit(map)
				.enqueue(new Callback<Convert>() {
					@Override
					public void onResponse(Call<Convert> call,
							Response<Convert> response) {
						sendMessage(handler, HandlerConstant.GET_CONVERT_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<Convert> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}

	/**
	 * batchId is the only parameter sent.
	 */
	public static void convert(String batchId, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("batchId", batchId);
		ApiClient.getRetrofit().create(ConvertApi.class).convert(map)
				.enqueue(new Callback<HttpBaseBean>() {
					@Override
					public void onResponse(Call<HttpBaseBean> call,
							Response<HttpBaseBean> response) {
						sendMessage(handler, HandlerConstant.CONVERT_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<HttpBaseBean> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}
}
