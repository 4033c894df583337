/*
 * Declares payment endpoints: unpaid orders, Alipay and WeChat apply requests, the recharge refund
 * and the recharge items.
 */
package net.brarinex.easywalking.service;

import okhttp3.ResponseBody;

import java.util.Map;

import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.RechargeRefundBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaymentService {

    @POST("user/order/unpay")
    @FormUrlEncoded
    Call<NotPay> getUnpaidOrders(@FieldMap Map<String, String> params);

    /**
     * The Alipay and WeChat apply calls return a raw ResponseBody, so the caller decodes the reply
     * itself and must close it.
     */
    @FormUrlEncoded
    @POST("user/alipay/apply")
    Call<ResponseBody> createAlipayApply(@FieldMap Map<String, String> params);

    /**
     * With no FormUrlEncoded and no parameters, Retrofit sends this as a POST with an empty body.
     */
    @POST("user/recharge/refund")
    Call<RechargeRefundBean> refundRecharge();

    @FormUrlEncoded
    @POST("user/wechat/apply")
    Call<ResponseBody> createWechatApply(@FieldMap Map<String, String> params);

    @POST("user/recharge/item")
    @FormUrlEncoded
    Call<PayMoneyBean> getRechargeItems(@FieldMap Map<String, String> params);
}
