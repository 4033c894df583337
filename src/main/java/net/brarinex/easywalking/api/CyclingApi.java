package net.brarinex.easywalking.api;

import android.os.Handler;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.SharePrestigeService;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.ShareImg;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Share upload and share-prestige submission; failures reach the handler as 10000.
 */
public class CyclingApi extends BaseApi {

    /**
     * 行程结束分享
     * @param cyclingId
     * @param file
     * @param handler
     */
    public static void uploadCyclingShare(String cyclingId, File file, Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("cyclingId", cyclingId);
        // This goes through ApiClient.uploadFile to user/share instead of Retrofit, so the reply
        // is read and parsed by hand; cyclingId travels in the map beside the file.
        ApiClient.uploadFile("user/share", "file", file, map, new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read to a string once, then parsed into ShareImg and sent with
                // 20002.
                try {
                    String body = response.body().string();
                    ShareImg shareImg = new com.google.gson.Gson().fromJson(body, ShareImg.class);
                    sendMessage(handler, HandlerConstant.UPLOAD_SHARE_SUCCESS, shareImg);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }
        });
    }

    public static void fetchCyclingData(String cyclingDataId, Handler handler) {
        // cyclingDataId is submitted through submitSharePrestige; success is 20003.
        Map<String, String> map = new HashMap<>();
        map.put("cyclingDataId", cyclingDataId);
        Retrofit retrofit = ApiClient.getRetrofit();
        SharePrestigeService service = retrofit.create(SharePrestigeService.class);
        Call<HttpBaseBean> call = service.submitSharePrestige(map);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // body() is null for a non-2xx reply, so 20003 can carry null.
                    sendMessage(handler, HandlerConstant.SHARE_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


}
