/*
 * Uploads a fault report for one bike, together with an image, to user/bike/repair through
 * ApiClient.uploadFile. The bike code, description and remark go into the form map. The reply text
 * is parsed into HttpBaseBean and posted as FAULT_SUCCESS, and a transport failure posts
 * REQUST_ERROR.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import com.google.gson.Gson;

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
 * 故障上报
 *
 */

public class FaultHttp extends BaseRequst {

	public static void faultUpload(String bikecode, String content, String remark, File img,
			final Handler handler) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("bikecode", bikecode);
		map.put("content", content);
		map.put("remark", remark);
		ApiClient.uploadFile("user/bike/repair", "file",img, map,
				new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read in full on the OkHttp callback thread; the Handler
						// carries the result over to its own thread.
						String json = response.body().string();
						// An empty body or one that is not JSON is sent as 10000.
						sendParsed(handler, HandlerConstant.FAULT_SUCCESS, json, HttpBaseBean.class);
					}

					@Override
					public void onFailure(Call call, IOException e) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});

	}
}
