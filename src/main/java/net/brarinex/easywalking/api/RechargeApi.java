/*
 * Two credit requests on CreditPriceService follow the same steps as the other API classes: build
 * a string map, create the service from ApiClient's Retrofit, enqueue, and report through the
 * inherited sendResult. checkRecharge sends an empty map and returns an IsRecharge bean.
 * verifySmsCode submits an SMS code through refundCredit.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.CreditPriceService;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RechargeApi extends BaseApi {
    /**
     * Takes no parameters. The empty map goes through getCreditPrice, and the IsRecharge reply is
     * sent with GET_PRICE_SUCCESS, or null when the status is outside 2xx.
     */
    public static void checkRecharge(final Handler handler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        Retrofit retrofit = ApiClient.getRetrofit();
        CreditPriceService service = retrofit.create(CreditPriceService.class);
        Call<IsRecharge> call = service.getCreditPrice(paramsMap);

        call.enqueue(new Callback<IsRecharge>() {
            @Override
            public void onResponse(Call<IsRecharge> call, Response<IsRecharge> response) {
                try {
                    sendResult(handler, HandlerConstant.GET_PRICE_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<IsRecharge> call, Throwable t) {
                // Any transport or conversion failure becomes REQUST_ERROR with no payload.
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    public static void verifySmsCode(String smsCode,final Handler handler) {
        Map<String, String> paramsMap = new HashMap<>();
        // The code is sent under the lowercase key smscode, the same key loginBySms uses.
        paramsMap.put("smscode", smsCode);

        Retrofit retrofit = ApiClient.getRetrofit();
        CreditPriceService service = retrofit.create(CreditPriceService.class);
        Call<HttpBaseBean> call = service.refundCredit(paramsMap);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // REFUND_SUCCESS is sent for any HTTP response. The HttpBaseBean is null for a
                    // status outside 2xx, and the server's own result inside it is not inspected
                    // here.
                    sendResult(handler, HandlerConstant.REFUND_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }
}
