/*
 * Declares one Retrofit method that form-posts a caller-built field map to ad/get, resolved
 * against the base URL's path, and parses the reply as Abvert.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.Abvert;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdService {
    @POST("ad/get")
    @FormUrlEncoded
    Call<Abvert> getAds(@FieldMap Map<String, String> params);
}
