package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.http.api.DistanceListApi;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 骑行记录: the page is posted as the caller's what, a transport failure as 10000.
 */
public class HttpRequester extends BaseApi {

    public static void getDistanceList(String page, final int what, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        ApiClient.getRetrofit().create(DistanceListApi.class).findDistance(map).enqueue(new Callback<Distance>() {
            @Override
            public void onResponse(Call<Distance> call, Response<Distance> response) {
                sendResult(handler, what, response.body());
            }

            @Override
            public void onFailure(Call<Distance> call, Throwable t) {
                sendError(handler, 10000);
            }
        });
    }
}
