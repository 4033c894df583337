/*
 * Two payment-side calls, each enqueued through PayMentApi, that report via the caller's Handler.
 * payByBank posts four bank-payment fields and returns a HttpBaseBean under PAY_BANK_SUCCESS.
 * isShowWei sends nothing and returns a Wechat bean under IS_SHOW_WEI. A failed call sends
 * REQUST_ERROR with a null payload in both.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.PayMentApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayMentHttp extends BaseRequst {

    /**
     * 预约申请 银行卡支付
     *
     * @param payNum
     * @param name
     * @param bankCard
     * @param bankName
     * @param handler
     */
    public static void payByBank(String payNum, String name, String bankCard, String bankName, final Handler handler) {
        // The holder name, card number and bank name go out as plain form fields next to payNum,
        // exactly as the caller passed them.
        Map<String, String> maps = new HashMap<>();
        maps.put("payNum", payNum);
        maps.put("name", name);
        maps.put("bankCard", bankCard);
        maps.put("bankName", bankName);
        ApiClient.getRetrofit().create(PayMentApi.class).payByBank(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                sendMessage(handler, HandlerConstant.PAY_BANK_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 是否显示微信支付
     *
     * @param handler
     */
    public static void isShowWei(final Handler handler) {
        // No fields are sent; the map only satisfies the API signature.
        Map<String, String> map = new HashMap<>();
        ApiClient.getRetrofit().create(PayMentApi.class).isShowWei(map).enqueue(new Callback<Wechat>() {
            @Override
            public void onResponse(Call<Wechat> call, Response<Wechat> response) {
                // A null Wechat arrives under IS_SHOW_WEI when the server replies with an error
                // status, so the receiver must decide what to show in that case.
                sendMessage(handler, HandlerConstant.IS_SHOW_WEI, response.body());
            }

            @Override
            public void onFailure(Call<Wechat> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
