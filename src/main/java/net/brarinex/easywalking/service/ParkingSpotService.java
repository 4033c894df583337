/*
 * Declares one Retrofit method that form-posts any string map to user/parking/spots/apply and
 * parses the reply as HttpBaseBean, leaving the field names to the caller.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 车位申请
 */
public interface ParkingSpotService {

    @POST("user/parking/spots/apply")
    @FormUrlEncoded
    Call<HttpBaseBean> applyParkingSpot(@FieldMap Map<String, String> params);
}
