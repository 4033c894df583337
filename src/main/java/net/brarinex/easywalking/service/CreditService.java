/*
 * Declares form-encoded POST endpoints for a credit recharge and a deposit refund. Both replies
 * parse into CreditRechargeBean, so callers read one result type for either action.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.CreditRechargeBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreditService {

    @POST("user/credit/recharge")
    @FormUrlEncoded
    Call<CreditRechargeBean> recharge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/emsure/refund")
    Call<CreditRechargeBean> refundDeposit(@FieldMap Map<String, String> params);

}
