/*
 * Downloads the file at downLoad's download path to its save path through ApiClient.downloadFile.
 * On a 2xx response it posts the same DownLoad object back as DOWNLOAD_SUCCESS, so the receiver
 * can tell which transfer finished. A transport failure posts REQUST_ERROR with a null object.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.io.IOException;

import net.brarinex.easywalking.been.DownLoad;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okHttp下载
 *
 */

public class DownLoadHttp extends BaseRequst {

	public static void download(final DownLoad downLoad,final Handler handler) {
		ApiClient.downloadFile(downLoad.getDownPath(), downLoad.getSavePath(), null, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx response is reported like a failure.
				if (response.isSuccessful()) {
					sendMessage(handler, HandlerConstant.DOWNLOAD_SUCCESS, downLoad);
				} else {
					sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
				}
			}
		});
	}
}
