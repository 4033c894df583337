/*
 * Declares one form-encoded POST to user/refund/list whose reply is parsed as WithdrawRecordBean.
 * Any paging or filter fields come only from the caller's map.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.WithdrawRecordBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RefundRecordService {

    @POST("user/refund/list")
    @FormUrlEncoded
    Call<WithdrawRecordBean> getRefundList(@FieldMap Map<String, String> params);
}
