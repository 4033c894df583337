/*
 * Declares one Retrofit call that posts the given map as URL-encoded form fields and converts the
 * reply body into an Abvert.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Abvert;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AbvertApi {



    @FormUrlEncoded
    @POST("http://api.bikeride.example/ad/get")
    Call<Abvert> getAbvert(@FieldMap Map<String, String> clientid);

}
