/*
 * Makes coupon requests over CouponService: the usable coupons, a paged record list, and redeeming
 * by code. Each enqueues a Retrofit call and posts the decoded body through sendResult on the
 * caller's Handler, and transport failures post REQUST_ERROR with a null payload. getVouchers and
 * getVoucherRecords also turn an exception during posting into REQUST_ERROR. receiveVoucher has no
 * such guard.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.been.VoucherRecord;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.CouponService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoucherApi extends BaseApi {
    /**
     * 获取可用优惠券
     */
    public static void getVouchers(Handler handler) {
        // getCoupons takes no arguments, so no fields are built for this request.
        CouponService couponService = ApiClient.getRetrofit().create(CouponService.class);
        Call<Voucher> call = couponService.getCoupons();
        call.enqueue(new Callback<Voucher>() {
            @Override
            public void onResponse(Call<Voucher> call, Response<Voucher> response) {
                try {
                    // A non-2xx reply reaches here with a null body, so GET_VOUCHER_NUM_SUCCESS
                    // may carry a null Voucher.
                    sendResult(handler, HandlerConstant.GET_VOUCHER_NUM_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Voucher> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 获取优惠券使用记录
     */
    public static void getVoucherRecords(String page, final int type, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        CouponService couponService = ApiClient.getRetrofit().create(CouponService.class);
        // Records come from getExpiredCoupons. page is sent as given, and the caller's type
        // becomes the result code.
        Call<VoucherRecord> call = couponService.getExpiredCoupons(params);
        call.enqueue(new Callback<VoucherRecord>() {
            @Override
            public void onResponse(Call<VoucherRecord> call, Response<VoucherRecord> response) {
                try {
                    sendResult(handler, type, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<VoucherRecord> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    public static void receiveVoucher(String code, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The code argument is sent under the key batchId and is the request's only field.
        params.put("batchId", code);
        CouponService couponService = ApiClient.getRetrofit().create(CouponService.class);
        Call<HttpBaseBean> call = couponService.redeemCoupon(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // Without a try block, an exception thrown by sendResult here is not turned into
                // REQUST_ERROR. A null body from a non-2xx reply is posted under
                // COUPON_REDEEM_EX_SUCCESS unchanged.
                sendResult(handler, HandlerConstant.COUPON_REDEEM_EX_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
