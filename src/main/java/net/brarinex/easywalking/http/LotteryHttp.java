/*
 * Builds page requests for two lottery lists. Both methods turn the int page into a form map
 * through pageParams, create a LotteryService call from the shared Retrofit instance and pass it
 * to BaseApi.enqueue with a fixed what.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.MyLoeetryBean;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 抽奖: a page of the user's lottery tickets or of the winning ones, posted as 20049; a transport
 * failure is posted as 10000.
 */
public class LotteryHttp extends BaseApi {

    interface LotteryService {
        @FormUrlEncoded
        @POST("user/lottery/list")
        Call<MyLoeetryBean> getLotteryList(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/lottery/winning")
        Call<MyLoeetryBean> getWinningList(@FieldMap Map<String, String> params);
    }

    public static void getLotteryList(int page, Handler handler) {
        // Both lists reply with the same what. A Handler waiting on both must therefore tell them
        // apart some other way, such as by which request it sent last.
        enqueue(ApiClient.getRetrofit().create(LotteryService.class).getLotteryList(pageParams(page)), 20049, handler);
    }

    public static void getWinningList(int page, Handler handler) {
        enqueue(ApiClient.getRetrofit().create(LotteryService.class).getWinningList(pageParams(page)), 20049, handler);
    }

    private static Map<String, String> pageParams(int page) {
        Map<String, String> map = new HashMap<>();
        // The page is sent as decimal text; for example, 2 becomes "2".
        map.put("page", String.valueOf(page));
        return map;
    }
}
