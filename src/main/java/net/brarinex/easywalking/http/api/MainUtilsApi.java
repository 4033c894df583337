/*
 * Declares four Retrofit form POST calls, each sending its map as URL-encoded fields. Replies are
 * converted to HttpBaseBean, UserInfoBean or Version, depending on the call.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.been.Version;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainUtilsApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/cacel/reserve")
    Call<HttpBaseBean> cancleOccupy(@FieldMap Map<String, String> params);

    /**
     * This path and ILoginApi's login calls all convert to UserInfoBean, so one bean type carries
     * both replies.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/info")
    Call<UserInfoBean> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/version/update")
    Call<Version> getNewVersion(@FieldMap Map<String, String> params);

    /**
     * The distance upload gets back only the shared HttpBaseBean, with no dedicated reply fields.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/cycling/return/bike/detail")
    Call<HttpBaseBean> uploadDistance(@FieldMap Map<String, String> params);
}
