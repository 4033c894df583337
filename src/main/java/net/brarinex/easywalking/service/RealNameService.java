/*
 * Declares one form-encoded POST that submits the caller's field map to user/auth/name and parses
 * the reply as HttpBaseBean.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RealNameService {

    @POST("user/auth/name")
    @FormUrlEncoded
    Call<HttpBaseBean> submitRealName(@FieldMap Map<String, String> params);
}
