/*
 * Submits a name and identity card number to the qualification endpoint. It reports the server's
 * HttpBaseBean to the caller's Handler under QUALIFICATION_SUCCESS, or REQUST_ERROR with no
 * payload when the call fails.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.QualificationApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualificationHttp extends BaseRequst{


    /**
     * 资质认证
     *
     * @param name
     * @param idcard
     * @param handler
     */
    public static void qualification(String name, String idcard, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("name", name);
        // The form key is idCard in camel case even though the parameter is idcard; the key is
        // what the request sends.
        maps.put("idCard", idcard);
        ApiClient.getRetrofit().create(QualificationApi.class).qualification(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // Error statuses also arrive here, with a null body.
                sendMessage(handler, HandlerConstant.QUALIFICATION_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
