package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.http.api.CreditListApi;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

/**
 * 信用值记录: the reply is posted as the caller's what, a transport failure as 10000.
 */
public class CreditApi extends BaseApi {

    public static void getCreditList(String page, final int what, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        enqueue(ApiClient.getRetrofit().create(CreditListApi.class).getCreditList(map), what, handler);
    }
}
