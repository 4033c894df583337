/*
 * Declares a single Retrofit form POST that sends the map's entries as URL-encoded fields and
 * converts the journey-list reply into a Distance bean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Distance;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DistanceListApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/journey")
    Call<Distance> findDistance(@FieldMap Map<String, String> params);

}
