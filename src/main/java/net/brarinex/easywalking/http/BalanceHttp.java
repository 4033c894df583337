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
 * 充值
 *
 */

public class BalanceHttp extends BaseRequst {

	/**
	 * Uploads img as the multipart field "file" with bikecode as a form value. The parsed reply is
	 * posted as 20015, and a transport or server failure as 10000.
	 */
	public static void uploadCarImg(String bikecode, File img,final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bikecode", bikecode);
		ApiClient.uploadFile("user/uploadpic", "file", img, map, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.close();
					sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					return;
				}
				// string() reads the whole body and closes it, so it can be read only once.
				String json = response.body().string();
				sendParsed(handler, HandlerConstant.UPLOAD_CARIMG_SUCCESS, json, HttpBaseBean.class);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}
		});
	}
}
