/*
 * Wallet queries: two lookups that take no arguments and one redemption by batch id, each enqueued
 * through IWalletApi with the outcome posted to the caller's Handler. getVoucherNum and
 * searchVoucher share the code GET_VOUCHER_NUM_SUCCESS but deliver different types, VoucherNumResp
 * and Voucher. A receiver that may see both must tell them apart by the payload's class, or issue
 * only one of them at a time. A failed call sends REQUST_ERROR with a null payload.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.been.VoucherNumResp;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.IWalletApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletHttp extends BaseRequst{


    /**
     * 查询代金券数量 免费骑行卡
     *
     * @param handler
     */
    public static void getVoucherNum(final Handler handler) {
        // No argument map is built because this API method takes none.
        ApiClient.getRetrofit().create(IWalletApi.class).getVoucherNum().enqueue(new Callback<VoucherNumResp>() {
            @Override
            public void onResponse(Call<VoucherNumResp> call, Response<VoucherNumResp> response) {
                sendMessage(handler, HandlerConstant.GET_VOUCHER_NUM_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<VoucherNumResp> call, Throwable throwable) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 查询代金券数量 优惠券
     *
     * @param handler
     */
    public static void searchVoucher(final Handler handler) {
        ApiClient.getRetrofit().create(IWalletApi.class).searchVoucher().enqueue(new Callback<Voucher>() {
            @Override
            public void onResponse(Call<Voucher> call, Response<Voucher> response) {
                // This uses the same code as getVoucherNum but carries a Voucher, and null on a
                // non-2xx status.
                sendMessage(handler, HandlerConstant.GET_VOUCHER_NUM_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<Voucher> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 兑换代金券
     *
     * @param batchId
     * @param handler
     */
    public static void couponRedeemEx(String batchId, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("batchId", batchId);
        // The HttpBaseBean reply goes out as COUPON_REDEEM_EX_SUCCESS; a non-2xx status still
        // arrives there with a null body.
        ApiClient.getRetrofit().create(IWalletApi.class).couponRedeemEx(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                sendMessage(handler, HandlerConstant.COUPON_REDEEM_EX_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }


}
