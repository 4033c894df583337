/*
 * Submits a name and ID-card number as form fields through RealNameService.submitRealName. The
 * queued Retrofit call posts the decoded HttpBaseBean under QUALIFICATION_SUCCESS, or REQUST_ERROR
 * with no payload when the request fails or posting throws.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.RealNameService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdentityApi extends BaseApi {
    /**
     * 验证身份证信息是否正确
     */
    public static void verifyIdentity(String name, String idCard, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCard", idCard);
        RealNameService realNameService = ApiClient.getRetrofit().create(RealNameService.class);
        Call<HttpBaseBean> call = realNameService.submitRealName(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // QUALIFICATION_SUCCESS only means a reply arrived. Whether the check passed
                    // has to be read from the bean, which is null on a non-2xx status.
                    sendResult(handler, HandlerConstant.QUALIFICATION_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
