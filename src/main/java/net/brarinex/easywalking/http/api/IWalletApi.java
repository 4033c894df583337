/*
 * Declares three Retrofit POST calls. One sends its map as form fields and gets HttpBaseBean back;
 * the other two take no arguments and convert replies into Voucher and VoucherNumResp.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.been.VoucherNumResp;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IWalletApi {


    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/coupon/redeem/ex")
    Call<HttpBaseBean> couponRedeemEx(@FieldMap Map<String, String> params);

    /**
     * Without FormUrlEncoded or parameters, Retrofit sends these two POSTs with an empty body, so
     * this interface supplies no form fields for them.
     */
    @POST("http://api.bikeride.example/user/coupon/list")
    Call<Voucher> searchVoucher();

    @POST("http://api.bikeride.example/user/coupon/count")
    Call<VoucherNumResp> getVoucherNum();
}
