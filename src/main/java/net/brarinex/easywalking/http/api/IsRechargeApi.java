/*
 * Declares three Retrofit form POST calls that send their maps as URL-encoded fields. Two return
 * the shared HttpBaseBean; the price call converts its reply into IsRecharge.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IsRechargeApi {


    /**
     * Both the code request and the refund call share the HttpBaseBean reply type, so neither
     * exposes fields beyond it.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/sms/refund/send")
    Call<HttpBaseBean> getCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/credit/refund")
    Call<HttpBaseBean> refund(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/credit/price")
    Call<IsRecharge> getPrice(@FieldMap Map<String, String> params);
}
