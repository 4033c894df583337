/*
 * Wraps four server requests that share one pattern. Each fills a string map of form fields,
 * creates a UserInfoService proxy from ApiClient's Retrofit instance, enqueues the call, and
 * reports back through sendResult with a message code and the decoded body. A transport failure
 * reaches onFailure and posts REQUST_ERROR with a null payload. An exception while posting a
 * result is caught and replaced by that same error message. Nothing is returned to the caller
 * directly, so every result must be handled in the Handler under the code the method uses.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.been.Version;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.UserInfoService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeneralApi extends BaseApi {
    /**
     * 获取app版本信息
     */
    public static void getVersion(Handler handler) {
        // The map stays empty, so the version request carries no extra fields.
        Map<String, String> params = new HashMap<>();
        UserInfoService service = ApiClient.getRetrofit().create(UserInfoService.class);
        Call<Version> call = service.getVersionUpdate(params);
        call.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                try {
                    // Retrofit calls onResponse for any HTTP reply, so a non-2xx status lands here
                    // too. In that case body() is null and GET_VERSION_SUCCESS is posted with a
                    // null payload, which the Handler must allow for.
                    sendResult(handler, HandlerConstant.GET_VERSION_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    public static void getUserInfo(Handler handler) {
        // No fields are added; the user-info request is sent with an empty map.
        Map<String, String> params = new HashMap<>();
        UserInfoService service = ApiClient.getRetrofit().create(UserInfoService.class);
        Call<UserInfoBean> call = service.getUserInfo(params);
        call.enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                try {
                    // As with getVersion, the UserInfoBean payload is null when the server answers
                    // with a non-2xx status.
                    sendResult(handler, HandlerConstant.GET_USERINFO_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    public static void getBikeInfo(String code,Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The code argument is sent under the key bikeCode and is the only field in the request.
        params.put("bikeCode", code);
        UserInfoService service = ApiClient.getRetrofit().create(UserInfoService.class);
        Call<HttpBaseBean> call = service.cancelReserveOrder(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendResult(handler, HandlerConstant.CANCLE_OCCUPY_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }


    public static void uploadCyclingRecord(String totalkm, String cyclingId, String encryption, String latandlonType, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("totalkm", totalkm);
        params.put("cyclingId", cyclingId);
        // All four values pass through unchecked as strings. The encryption argument goes under
        // the key cyclingPath, and the other three go under their own names; for example, totalkm
        // "3.2" is sent as "3.2".
        params.put("cyclingPath", encryption);
        params.put("latandlonType", latandlonType);
        UserInfoService service = ApiClient.getRetrofit().create(UserInfoService.class);
        Call<HttpBaseBean> call = service.getReturnBikeDetail(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // The reply is posted under the literal code 20025, not a HandlerConstant, so
                    // a Handler matching on it must use that same number.
                    sendResult(handler, 20025, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
