/*
 * Declares two Retrofit form POST calls that send their maps as form fields. One returns journey
 * detail as CyclingDetails; the other posts to a prestige path and returns only the shared
 * HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.CyclingDetails;
import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CarDetailsApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/journey/detail")
    Call<CyclingDetails> getDistanceInfo(@FieldMap Map<String, String> params);

    /**
     * Retrofit rejects a null map, or a null key or value inside it, with an
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/share/prestige")
    Call<HttpBaseBean> addCredit(@FieldMap Map<String, String> params);
}
