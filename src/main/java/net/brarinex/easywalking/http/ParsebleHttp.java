/*
 * For one bike code, fetches the data returned as a Parseble and passes it to the caller's Handler
 * as GET_BLEPWD_SUCCESS. When the request cannot complete, it sends REQUST_ERROR with a null
 * payload instead.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Parseble;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.ParsebleApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParsebleHttp extends BaseRequst{

    /**
     * 获取解锁码
     * @param bikeCode
     * @param handler
     */
    public static void findKEY(String bikeCode, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("bikeCode", bikeCode);
        // A reply with an error status still takes the success path with a null Parseble, so the
        // receiver must check the payload before use.
        ApiClient.getRetrofit().create(ParsebleApi.class).findKEY(maps).enqueue(new Callback<Parseble>() {
            @Override
            public void onResponse(Call<Parseble> call, Response<Parseble> response) {
                sendMessage(handler, HandlerConstant.GET_BLEPWD_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<Parseble> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
