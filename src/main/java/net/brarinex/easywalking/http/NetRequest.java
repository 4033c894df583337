/*
 * Posts three points mall requests through a MallService created from the shared Retrofit instance
 * for each call. The points info and exchange calls send an empty form map and reply under fixed
 * whats, both parsed as Integral. The money detail call sends only the page and replies under the
 * caller's what. BaseApi.enqueue does all the delivery.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.EBikeMoneyDetailBean;
import net.brarinex.easywalking.been.Integral;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 积分商城: points (20074), points exchanged into coins (20075), money detail pages (the caller's
 * what); a transport failure is posted as 10000.
 */
public class NetRequest extends BaseApi {

    interface MallService {
        @FormUrlEncoded
        @POST("user/integral/info")
        Call<Integral> getIntegral(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/integral/exchange")
        Call<Integral> exchangeIntegral(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/ebike/money/detail")
        Call<EBikeMoneyDetailBean> getMoneyDetail(@FieldMap Map<String, String> params);
    }

    public static void getIntegral(Handler handler) {
        enqueue(ApiClient.getRetrofit().create(MallService.class).getIntegral(new HashMap<String, String>()), 20074, handler);
    }

    public static void exchangeIntegral(Handler handler) {
        // The exchange reply is parsed as Integral too, so the same fields are read after an
        // exchange as after a plain query.
        enqueue(ApiClient.getRetrofit().create(MallService.class).exchangeIntegral(new HashMap<String, String>()), 20075, handler);
    }

    public static void getMoneyDetail(String page, int what, Handler handler) {
        Map<String, String> map = new HashMap<>();
        // page is passed through as the caller's string, unlike LotteryHttp, which converts an
        // int.
        map.put("page", page);
        enqueue(ApiClient.getRetrofit().create(MallService.class).getMoneyDetail(map), what, handler);
    }
}
