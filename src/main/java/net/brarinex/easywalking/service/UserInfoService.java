/*
 * Declares endpoints for the version check, the user profile, cancelling a reservation and the
 * return-bike detail. Each is a form-encoded POST resolved against the base URL's path.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.been.Version;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserInfoService {

    @POST("version/update")
    @FormUrlEncoded
    Call<Version> getVersionUpdate(@FieldMap Map<String, String> params);

    @POST("user/info")
    @FormUrlEncoded
    Call<UserInfoBean> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * This route is distinct from BikeRideService.cancelReserve, which posts to
     * user/reserve/cancel and also returns HttpBaseBean.
     */
    @POST("user/cacel/reserve")
    @FormUrlEncoded
    Call<HttpBaseBean> cancelReserveOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/cycling/return/bike/detail")
    Call<HttpBaseBean> getReturnBikeDetail(@FieldMap Map<String, String> params);
}
