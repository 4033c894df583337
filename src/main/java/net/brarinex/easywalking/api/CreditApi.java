package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.CreditService;
import net.brarinex.easywalking.been.CreditRechargeBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Credit requests; both send an empty map and are read as CreditRechargeBean.
 */
public class CreditApi extends BaseApi {

    /**
     * 信誉分充值
     * @param handler
     */
    public static void fetchCreditRecharge(Handler handler) {
        // No request parameters are sent.
        HashMap<String, String> map = new HashMap<>();
        Retrofit retrofit = ApiClient.getRetrofit();
        CreditService creditService = retrofit.create(CreditService.class);
        Call<CreditRechargeBean> call = creditService.recharge(map);
        call.enqueue(new Callback<CreditRechargeBean>() {
            @Override
            public void onResponse(Call<CreditRechargeBean> call, Response<CreditRechargeBean> response) {
                try {
                    // Success is 10015, close to the 10000 failure code, so handlers must match
                    // codes exactly. A non-2xx reply gives a null bean here.
                    sendMessage(handler, 10015, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<CreditRechargeBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }



    /**
     * 信誉分记录
     * @param handler
     */
    public static void fetchCreditRecord(Handler handler) {
        HashMap<String, String> map = new HashMap<>();
        Retrofit retrofit = ApiClient.getRetrofit();
        CreditService creditService = retrofit.create(CreditService.class);
        // Goes through creditService.refundDeposit and is parsed as CreditRechargeBean like
        // fetchCreditRecharge.
        Call<CreditRechargeBean> call = creditService.refundDeposit(map);
        call.enqueue(new Callback<CreditRechargeBean>() {
            @Override
            public void onResponse(Call<CreditRechargeBean> call, Response<CreditRechargeBean> response) {
                try {
                    // Success is 10017; body() is null for a non-2xx reply, so the bean can be
                    // null.
                    sendMessage(handler, 10017, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<CreditRechargeBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

        });
    }


}
