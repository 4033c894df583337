package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.Credit;
import net.brarinex.easywalking.http.api.CreditListApi;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 信用值记录: the reply is posted as the caller's what, a transport failure as 10000.
 */
public class CreditApi extends BaseApi {

    public static void getCreditList(String page, final int what, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        ApiClient.getRetrofit().create(CreditListApi.class).getCreditList(map).enqueue(new Callback<Credit>() {
            @Override
            public void onResponse(Call<Credit> call, Response<Credit> response) {
                sendResult(handler, what, response.body());
            }

            @Override
            public void onFailure(Call<Credit> call, Throwable t) {
                sendError(handler, 10000);
            }
        });
    }
}
