package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.AdService;
import net.brarinex.easywalking.been.Abvert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Only fetchAdvert is here; it sends no parameters.
 */
public class AdvertApi extends BaseApi {

    /**
     * 广告图
     * @param handler
     */
    public static void fetchAdvert(Handler handler) {
        HashMap<String, String> map = new HashMap<>();
        Retrofit retrofit = ApiClient.getRetrofit();
        AdService adService = retrofit.create(AdService.class);
        Call<Abvert> call = adService.getAds(map);
        call.enqueue(new Callback<Abvert>() {
            @Override
            public void onResponse(Call<Abvert> call, Response<Abvert> response) {
                try {
                    // Success is 20000 and every failure path is 10000. Retrofit's body() is null
                    // for a non-2xx reply, so 20000 can arrive with a null Abvert.
                    sendMessage(handler, HandlerConstant.GETABVERT_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Abvert> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


}
