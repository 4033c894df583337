/*
 * Requests one page of the user's LeXiang cards. getLeXiangKaList puts the page into a form field
 * map, creates the CardService call from the shared Retrofit instance and hands it to
 * BaseApi.enqueue. enqueue then posts the parsed LeXiangKa reply, or null, to the given Handler.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.LeXiangKa;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 乐享卡: a page of the user's cards, posted as the caller's what; a transport failure as 10000.
 */
public class Api extends BaseApi {

    interface CardService {
        @FormUrlEncoded
        @POST("user/lexiang/card/list")
        Call<LeXiangKa> getLeXiangKaList(@FieldMap Map<String, String> params);
    }

    public static void getLeXiangKaList(String page, final int what, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        enqueue(ApiClient.getRetrofit().create(CardService.class).getLeXiangKaList(map), what, handler);
    }
}
