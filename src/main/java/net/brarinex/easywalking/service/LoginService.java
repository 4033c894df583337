/*
 * Declares the sign-in endpoints: sending an SMS, logging in by SMS, logging in by auth, and
 * setting a nickname, each a form-encoded POST built from the caller's map.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Login;
import net.brarinex.easywalking.been.UserInfoBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {
    @POST("sms/send")
    @FormUrlEncoded
    Call<HttpBaseBean> sendSms(@FieldMap Map<String, String> params);

    /**
     * loginBySms parses into Login while loginByAuth parses into UserInfoBean, so the two login
     * paths give callers different result types.
     */
    @POST("sms/login")
    @FormUrlEncoded
    Call<Login> loginBySms(@FieldMap Map<String, String> params);

    @POST("auth/login")
    @FormUrlEncoded
    Call<UserInfoBean> loginByAuth(@FieldMap Map<String, String> params);

    @POST("user/nickname/set")
    @FormUrlEncoded
    Call<HttpBaseBean> setNickname(@FieldMap Map<String, String> params);
}
