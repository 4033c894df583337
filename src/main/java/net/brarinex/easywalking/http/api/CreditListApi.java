/*
 * Declares a single Retrofit form POST that sends the map's entries as URL-encoded fields and
 * converts the record-find reply into a Credit bean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.Credit;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreditListApi {
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/prestige/record/find")
    Call<Credit> getCreditList(@FieldMap Map<String, String> params);


}
