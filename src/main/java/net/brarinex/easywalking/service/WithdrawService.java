/*
 * Declares form-encoded POST endpoints for withdrawing cash, for posting fields to the base URL
 * itself, and for the red/detail record.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.RedBagDetailBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WithdrawService {

    /**
     * cashWithdraw and postToBaseUrl both answer only with HttpBaseBean, so they report status but
     * no record data.
     */
    @POST("user/withdraw/cash")
    @FormUrlEncoded
    Call<HttpBaseBean> cashWithdraw(@FieldMap Map<String, String> params);

    /**
     * The relative URL "." makes Retrofit post to the base URL itself.
     */
    @POST(".")
    @FormUrlEncoded
    Call<HttpBaseBean> postToBaseUrl(@FieldMap Map<String, String> params);

    @POST("user/red/detail")
    @FormUrlEncoded
    Call<RedBagDetailBean> getRedBagDetail(@FieldMap Map<String, String> params);
}
