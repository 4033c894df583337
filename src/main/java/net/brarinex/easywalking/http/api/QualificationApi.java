/*
 * Declares one Retrofit form POST that sends the map as URL-encoded fields to the name-auth path
 * and returns the shared HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QualificationApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/auth/name")
    Call<HttpBaseBean> qualification(@FieldMap Map<String, String> params);
}
