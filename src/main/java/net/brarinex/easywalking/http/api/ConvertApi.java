/*
 * Declares two Retrofit form POST calls. The first fetches a coupon list as Convert; the second
 * posts an exchange request and gets back the shared HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Convert;
import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConvertApi {


    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/prestige/couponList")
    Call<Convert> findCredit(@FieldMap Map<String, String> params);

    /**
     * This reply has no dedicated bean, so the caller sees only HttpBaseBean fields.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/prestige/ex")
    Call<HttpBaseBean> convert(@FieldMap Map<String, String> params);

}
