/*
 * Declares Retrofit form POST calls, each sending its string map as URL-encoded form fields to a
 * fixed absolute URL. Some replies are converted to beans: BikeInfo, CycleEnd, CyclingUpload or
 * the shared HttpBaseBean. The reserve, cycling, use-bike and in-progress calls instead return the
 * raw ResponseBody, leaving parsing to the caller. Each method only builds a Call; no request is
 * sent until the caller executes or enqueues it, and a Call can run once unless cloned.
 */
package net.brarinex.easywalking.http.api;

import java.util.Map;

import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.CyclingUpload;
import net.brarinex.easywalking.been.HttpBaseBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainApi {

    @FormUrlEncoded
    @POST("http://api.bikeride.example/bike/location/list")
    Call<BikeInfo> getCarList(@FieldMap Map<String, String> params);

    /**
     * balance and remotebalance post to different return paths but share the CycleEnd reply type.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/cycling/return/bike")
    Call<CycleEnd> balance(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/remote/return/bike")
    Call<CycleEnd> remotebalance(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/balance/alert")
    Call<CyclingUpload> cyclingUpload(@FieldMap Map<String, String> params);

    /**
     * ResponseBody skips the converter, so the caller reads and parses the raw body itself and
     * must close it to release the connection.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/reserve/byrandom")
    Call<ResponseBody> rendomBespoke(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/reserve/bybike")
    Call<ResponseBody> besopkeByCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/reserve/cancel")
    Call<HttpBaseBean> calanceBespoke(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/cycling/byreserve")
    Call<ResponseBody> bespokeOplock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/cycling/bybike")
    Call<ResponseBody> scanOplock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/use/bike")
    Call<ResponseBody> scanBikeCode(@FieldMap Map<String, String> params);


    /**
     * The two temporary lock calls name their map param rather than params; the name has no effect
     * on the request, which still sends the map as form fields.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/plt/cycling/tempOpenLock")
    Call<HttpBaseBean> tempOpenLock(@FieldMap Map<String,String> param);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/plt/cycling/tempLock")
    Call<HttpBaseBean> tempLock(@FieldMap Map<String,String> param);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/bluetooth/timeout")
    Call<HttpBaseBean> notScanBle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/bluetooth/verify")
    Call<HttpBaseBean> setVerify(@FieldMap Map<String, String> params);


    /**
     * This reply also arrives as a raw ResponseBody, so its format is decided by whoever reads it,
     * not by a bean type.
     */
    @FormUrlEncoded
    @POST("http://api.bikeride.example/user/inprogress/info")
    Call<ResponseBody> isOrder(@FieldMap Map<String, String> params);
}
