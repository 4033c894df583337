/*
 * Calls for one ride's detail screen: fetching its distance details, uploading a share image and
 * crediting a share. Each call reports through the given Handler. The two Retrofit calls post the
 * response body under a fixed success code, null for a non-2xx reply. The upload goes through
 * ApiClient.uploadFile on OkHttp and posts a parsed ShareImg. A failed call posts REQUST_ERROR
 * with a null object.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.CyclingDetails;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.ShareImg;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.CarDetailsApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 详情
 *
 */

public class CarDetailsHttp extends BaseRequst {

	/**
	 * Sends cyclingDetailsId under the key detailId and posts the CyclingDetails body as
	 * GETDISTANCE_SUCCESS.
	 */
	public static void getDistanceInfo(String cyclingDetailsId,
			String cyclingDataId, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("detailId", cyclingDetailsId);
		ApiClient.getRetrofit().create(CarDetailsApi.class).getDistanceInfo(map)
				.enqueue(new Callback<CyclingDetails>() {
					@Override
					public void onResponse(Call<CyclingDetails> call,
							Response<CyclingDetails> response) {
						sendMessage(handler, HandlerConstant.GETDISTANCE_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<CyclingDetails> call,
							Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}

	/**
	 * Passes the path user/share, the name file, img and a map holding the ride id under cyclingId
	 * to ApiClient.uploadFile.
	 */
	public static void imgUpload(String id, File img, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cyclingId", id);
		ApiClient.uploadFile("user/share", "file", img, map,
				new okhttp3.Callback() {

					@Override
					public void onResponse(okhttp3.Call call,
							okhttp3.Response response) throws IOException {

						// string() reads the whole body into memory and closes it. The text is
						// logged, then parsed into ShareImg and posted as UPLOAD_SHARE_SUCCESS.
						String json = response.body().string();
						Logger.log(json + "++++++++++++++++++");
						sendParsed(handler, HandlerConstant.UPLOAD_SHARE_SUCCESS, json, ShareImg.class);
					}

					@Override
					public void onFailure(okhttp3.Call call, IOException e) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}

	public static void addCredit(String cyclingDataId, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cyclingDataId", cyclingDataId);
		Logger.log("https://api.bikeshare.example/user/share/prestige__________" + cyclingDataId);
		// Sends cyclingDataId and posts the base reply as SHARE_SUCCESS.
		ApiClient.getRetrofit().create(CarDetailsApi.class).addCredit(map)
				.enqueue(new Callback<HttpBaseBean>() {
					@Override
					public void onResponse(Call<HttpBaseBean> call,
							Response<HttpBaseBean> response) {
						sendMessage(handler, HandlerConstant.SHARE_SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<HttpBaseBean> call, Throwable t) {
						sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
					}
				});
	}
}
