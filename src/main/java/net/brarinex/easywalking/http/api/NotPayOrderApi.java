/*
 * Declares Retrofit POST calls. Four of them send their maps as form fields and one takes no
 * arguments. Unpaid orders and recharge items are converted to beans, while the balance and two
 * apply calls return raw ResponseBody for the caller to parse and close.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.RechargeRefundBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NotPayOrderApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/order/unpay")
    Call<NotPay> getNotPay(@FieldMap Map<String, String> params);

    /**
     * These three payment calls skip the converter, so callers must read and close each raw body
     * themselves.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/pay/balance")
    Call<ResponseBody> balancePay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/alipay/apply")
    Call<ResponseBody> zhifuPay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/wechat/apply")
    Call<ResponseBody> weiPay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/recharge/item")
    Call<PayMoneyBean> getPayModel(@FieldMap Map<String, String> params);

    /**
     * Having no FormUrlEncoded annotation or parameters, this POST goes out with an empty body.
     */
    @POST("http://api.bikeride.example/user/recharge/refund")
    Call<RechargeRefundBean> rechargeRefund();
}
