/*
 * Declares the Retrofit endpoints for bike rides: Bluetooth verification, reserving and starting
 * rides, bike and parking lookups, returning bikes, temporary locking, notices and membership.
 * Every method form-encodes a string map as POST fields and yields a Call that the caller must
 * enqueue or execute. Some methods return beans parsed by the converter. The others return a raw
 * ResponseBody, which the caller must read and close itself.
 */
package net.brarinex.easywalking.service;

import okhttp3.ResponseBody;

import java.util.Map;

import net.brarinex.easywalking.been.BespokeBikeInfo;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.CyclingUpload;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Notice;
import net.brarinex.easywalking.been.Parking;
import net.brarinex.easywalking.been.VipInfo;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BikeRideService {
    @FormUrlEncoded
    @POST("user/bluetooth/verify")
    Call<HttpBaseBean> verifyBluetooth(@FieldMap Map<String, String> params);

    /**
     * No converter parses a ResponseBody result, so the caller owns decoding it and closing it.
     * The same holds for the other ResponseBody methods here.
     */
    @FormUrlEncoded
    @POST("user/cycling/bybike")
    Call<ResponseBody> startRideByBike(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/cycling/byreserve")
    Call<ResponseBody> startRideByReserve(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/reserve/bybike/gcj")
    Call<ResponseBody> reserveBikeByGcj(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bike/location/list/gcj")
    Call<BikeInfo> getBikeLocations(@FieldMap Map<String, String> params);

    @POST("user/inprogress/info/gcj")
    @FormUrlEncoded
    Call<ResponseBody> getInProgressInfo(@FieldMap Map<String, String> params);

    @POST("user/reserve/cancel")
    @FormUrlEncoded
    Call<HttpBaseBean> cancelReserve(@FieldMap Map<String, String> params);

    /**
     * returnBike and remoteReturnBike both parse into CycleEnd, so code handling the end of a ride
     * receives one result type for either path.
     */
    @FormUrlEncoded
    @POST("user/cycling/return/bike")
    Call<CycleEnd> returnBike(@FieldMap Map<String, String> params);

    @POST("user/balance/alert")
    @FormUrlEncoded
    Call<CyclingUpload> getBalanceAlert(@FieldMap Map<String, String> params);

    @POST("user/use/bike")
    @FormUrlEncoded
    Call<ResponseBody> useBike(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/remote/return/bike")
    Call<CycleEnd> remoteReturnBike(@FieldMap Map<String, String> params);

    /**
     * This is the only path in this interface that starts with a slash. Retrofit therefore
     * resolves it from the host root and drops any path segment of the base URL.
     */
    @FormUrlEncoded
    @POST("/forbid/fence/query/wx")
    Call<ResponseBody> getForbidFenceQuery(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("parking/space/gcj")
    Call<Parking> getParkingSpaces(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pop/notice/get")
    Call<Notice> getPopNotice(@FieldMap Map<String, String> params);

    /**
     * tempLockBike and tempOpenLock both answer with only the base HttpBaseBean, so their reply
     * carries status but no ride data.
     */
    @FormUrlEncoded
    @POST("plt/cycling/tempLock")
    Call<HttpBaseBean> tempLockBike(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("plt/cycling/tempOpenLock")
    Call<HttpBaseBean> tempOpenLock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/reserve/byrandom/hint")
    Call<BespokeBikeInfo> getRandomReserveHint(@FieldMap Map<String, String> params);

    @POST("user/reserve/cancel/num")
    @FormUrlEncoded
    Call<ResponseBody> getCancelReserveNum(@FieldMap Map<String, String> params);

    @POST("user/member/info")
    @FormUrlEncoded
    Call<VipInfo> getMemberInfo(@FieldMap Map<String, String> params);

    @POST("user/member/recharge")
    @FormUrlEncoded
    Call<ResponseBody> rechargeMember(@FieldMap Map<String, String> params);
}
