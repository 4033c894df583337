/*
 * Sends feedback text and an image to user/feedback through ApiClient.uploadFile. It posts the
 * reply parsed into HttpBaseBean as FEEDBACK_SUCCESS, or REQUST_ERROR on a transport failure.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 反馈
 *
 */

public class FeedBackHttp extends BaseRequst {

	public static void feedBack(String info, File img, final Handler handler) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("content", info);
		ApiClient.uploadFile("user/feedback", "file", img, map, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body text goes to sendParsed whatever the status code, so the parse step
				// decides the outcome.
				String json = response.body().string();
				sendParsed(handler, HandlerConstant.FEEDBACK_SUCCESS, json, HttpBaseBean.class);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}
}
