/*
 * Makes three calls over WithdrawService: a withdrawal request, a summary fetch and a paged detail
 * list. Each enqueues a Retrofit call and hands the decoded body to sendResult on the caller's
 * Handler. The first two post under 20079 and 20080, and the list posts under a code the caller
 * chooses. A transport failure, or an exception raised while posting, results in REQUST_ERROR with
 * a null payload.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.RedBagDetailBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.WithdrawService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedBagApi extends BaseApi {
    public static void payRedBag(String password, int cashType, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The password argument travels under the key code, and cashType is turned into its
        // decimal text under payWay; for example, cashType 2 is sent as "2".
        params.put("code", password);
        params.put("payWay", String.valueOf(cashType));
        WithdrawService withdrawService = ApiClient.getRetrofit().create(WithdrawService.class);
        Call<HttpBaseBean> call = withdrawService.cashWithdraw(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // 20079 is a bare number, not a HandlerConstant, so the Handler must match
                    // that exact value; the body is null on a non-2xx reply.
                    sendResult(handler, 20079, response.body());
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

    public static void getRedBagSummary(Handler handler) {
        // postToBaseUrl receives an empty map, so the summary request has no form fields.
        Map<String, String> params = new HashMap<>();
        WithdrawService withdrawService = ApiClient.getRetrofit().create(WithdrawService.class);
        Call<HttpBaseBean> call = withdrawService.postToBaseUrl(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // Posted under the bare number 20080, with the same null-body case on a
                    // non-2xx status.
                    sendResult(handler, 20080, response.body());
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

    public static void getRedBagDetail(String page, final int type, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // page goes out as given, with no check on its format or range.
        params.put("page", page);
        WithdrawService withdrawService = ApiClient.getRetrofit().create(WithdrawService.class);
        Call<RedBagDetailBean> call = withdrawService.getRedBagDetail(params);
        call.enqueue(new Callback<RedBagDetailBean>() {
            @Override
            public void onResponse(Call<RedBagDetailBean> call, Response<RedBagDetailBean> response) {
                try {
                    // type is passed straight through as the result code, so callers sharing a
                    // Handler can keep their detail pages apart.
                    sendResult(handler, type, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<RedBagDetailBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
