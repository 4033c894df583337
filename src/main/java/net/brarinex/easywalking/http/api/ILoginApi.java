/*
 * Declares four Retrofit form POST calls, each sending its map as URL-encoded form fields. Two of
 * them convert their replies to UserInfoBean; the other two return only the shared HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ILoginApi {


    /**
     * getAccessToken and login post to different paths but convert their replies to the same
     * UserInfoBean type.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/auth/login")
    Call<UserInfoBean> getAccessToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/sms/login")
    Call<UserInfoBean> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/sms/send")
    Call<HttpBaseBean> getSms(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/nickname/set")
    Call<HttpBaseBean> setNikName(@FieldMap Map<String, String> params);
}
