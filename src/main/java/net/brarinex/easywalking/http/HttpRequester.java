package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.http.api.DistanceListApi;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

/**
 * 骑行记录: the page is posted as the caller's what, a transport failure as 10000.
 */
public class HttpRequester extends BaseApi {

    public static void getDistanceList(String page, final int what, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        enqueue(ApiClient.getRetrofit().create(DistanceListApi.class).findDistance(map), what, handler);
    }
}
