/*
 * Declares one form-encoded POST to user/share/prestige that sends the caller's field map and
 * parses the reply as the base HttpBaseBean.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SharePrestigeService {


    @POST("user/share/prestige")
    @FormUrlEncoded
    Call<HttpBaseBean> submitSharePrestige(@FieldMap Map<String, String> params);
}
