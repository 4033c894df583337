/*
 * Requests the ad data with an empty parameter map through the AbvertApi Retrofit service and
 * posts the Abvert reply to the handler as GETABVERT_SUCCESS. A message is sent only when the
 * response and its body are non-null. A non-2xx reply, whose Retrofit body is null, and a failed
 * call post nothing.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.AbvertApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告
 *
 */

public class AbvertHttp extends BaseRequst {

	public static void getAbvert(final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		ApiClient.getRetrofit().create(AbvertApi.class).getAbvert(map).enqueue(new Callback<Abvert>() {
			@Override
			public void onResponse(Call<Abvert> call, Response<Abvert> response) {
				if (response != null && response.body() != null) {
					sendMessage(handler, HandlerConstant.GETABVERT_SUCCESS, response.body());
				}
			}

			@Override
			public void onFailure(Call<Abvert> call, Throwable t) {
			}
		});
	}
}
