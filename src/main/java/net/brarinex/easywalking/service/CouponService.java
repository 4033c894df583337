/*
 * Declares the coupon endpoints: the coupon list, the expired coupons and redemption, the last two
 * form-encoded.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.been.VoucherRecord;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CouponService {
    /**
     * This method has no FormUrlEncoded and no parameters, so Retrofit sends a POST with an empty
     * body and the request can carry no fields.
     */
    @POST("user/coupon/list")
    Call<Voucher> getCoupons();

    @POST("user/coupon/expire")
    @FormUrlEncoded
    Call<VoucherRecord> getExpiredCoupons(@FieldMap Map<String, String> params);

    @POST("user/coupon/redeem/ex")
    @FormUrlEncoded
    Call<HttpBaseBean> redeemCoupon(@FieldMap Map<String, String> params);
}
