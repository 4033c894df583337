/*
 * Declares a single Retrofit form POST that sends the map's entries as URL-encoded fields and
 * converts the bluetooth key reply into a Parseble bean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Parseble;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ParsebleApi {
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/bluetooth/key")
    Call<Parseble> findKEY(@FieldMap Map<String, String> params);
}
