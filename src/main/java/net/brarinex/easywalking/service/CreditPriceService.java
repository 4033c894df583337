/*
 * Declares two form-encoded POST endpoints under user/credit/. One reads the credit price as
 * IsRecharge, and the other requests a credit refund answered with the base HttpBaseBean.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreditPriceService {

    @POST("user/credit/price")
    @FormUrlEncoded
    Call<IsRecharge> getCreditPrice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/credit/refund")
    Call<HttpBaseBean> refundCredit(@FieldMap Map<String, String> params);
}
