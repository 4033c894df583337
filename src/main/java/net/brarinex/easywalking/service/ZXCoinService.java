/*
 * Declares the coin and ad endpoints that RewardApi drives: balance, coin ledger, coupon exchange,
 * gaining coins, reading and updating the ad count, and fetching an ad. Every path starts with a
 * slash, so Retrofit resolves it from the host root and ignores any path in the base URL. As a
 * result, getAd reaches /ad/get even where AdService.getAds, with its relative path, would reach a
 * prefixed ad/get.
 */
package net.brarinex.easywalking.service;

import java.util.Map;

import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.ExchangeTiketBean;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IncentiveVideoBean;
import net.brarinex.easywalking.been.ZXCoinBean;
import net.brarinex.easywalking.been.ZXCoinTurnover;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ZXCoinService {

    @POST("/user/query/zxcoin")
    @FormUrlEncoded
    Call<ZXCoinBean> getZxCoin(@FieldMap Map<String, String> params);

    @POST("/user/zxcoin/list")
    @FormUrlEncoded
    Call<ZXCoinTurnover> getZxCoinList(@FieldMap Map<String, String> params);

    @POST("/user/zxconin/exchange/coupon")
    @FormUrlEncoded
    Call<ExchangeTiketBean> exchangeCouponZxCoin(@FieldMap Map<String, String> params);

    @POST("/user/quickspot/gain/zxcoin")
    @FormUrlEncoded
    Call<ExchangeTiketBean> gainZxCoinQuickspot(@FieldMap Map<String, String> params);

    /**
     * RewardApi calls getAdCount and getAd with an empty map, which Retrofit still sends as a
     * valid, empty form body.
     */
    @FormUrlEncoded
    @POST("/user/get/adcount")
    Call<IncentiveVideoBean> getAdCount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/ad/get")
    Call<Abvert> getAd(@FieldMap Map<String, String> params);

    /**
     * updateAdCount receives only a count field, as RewardApi.updateAdCount builds it, and answers
     * with the base HttpBaseBean.
     */
    @FormUrlEncoded
    @POST("/user/update/adcount")
    Call<HttpBaseBean> updateAdCount(@FieldMap Map<String, String> params);
}
