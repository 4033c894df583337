/*
 * Declares two Retrofit form POST calls that send maps as form fields. One converts its display
 * reply to Wechat; the other returns the shared HttpBaseBean.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Wechat;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PayMentApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/weChat/display")
    Call<Wechat> isShowWei(@FieldMap Map<String, String> params);

    /**
     * No dedicated bean exists for this reply; callers see only HttpBaseBean.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/gather")
    Call<HttpBaseBean> payByBank(@FieldMap Map<String, String> params);


}
