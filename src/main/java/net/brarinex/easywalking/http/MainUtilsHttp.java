/*
 * General app calls: a version check, the user profile, a bike-code request to cancleOccupy, and
 * an upload of a ride's distance and path. Each method fills a form map and enqueues the Retrofit
 * call built from MainUtilsApi. The map is left empty when the endpoint takes no arguments.
 * Results go to the caller's Handler through sendMessage, with REQUST_ERROR and a null payload on
 * any transport failure. Nothing is returned and no state is kept between calls; the Handler is
 * the only way back to the caller.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.been.Version;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.MainUtilsApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainUtilsHttp extends BaseRequst {

    /**
     * 获取是否有新版本
     *
     * @param handler
     */
    public static void getNewVersion(final Handler handler) {
        // An empty map is still passed because the API method takes a map parameter; the request
        // carries no fields.
        Map<String, String> maps = new HashMap<>();
        ApiClient.getRetrofit().create(MainUtilsApi.class).getNewVersion(maps).enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                // An HTTP error status also lands here with body() null, so GET_VERSION_SUCCESS
                // can arrive without a Version.
                sendMessage(handler, HandlerConstant.GET_VERSION_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param handler
     */
    public static void getUserInfo(final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        // As with the version check, no fields are sent and the UserInfoBean goes out under
        // GET_USERINFO_SUCCESS, or null on a non-2xx status.
        ApiClient.getRetrofit().create(MainUtilsApi.class).getUserInfo(maps).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                sendMessage(handler, HandlerConstant.GET_USERINFO_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 取消占用
     *
     * @param bikeCode
     * @param handler
     */
    public static void cancleOccupy(String bikeCode, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("bikeCode", bikeCode);
        ApiClient.getRetrofit().create(MainUtilsApi.class).cancleOccupy(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                sendMessage(handler, HandlerConstant.CANCLE_OCCUPY_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 上传经纬度
     *
     * @param handler
     */
    public static void uploadDistance(String totalkm, String cyclingId, String cyclingPath, final Handler handler) {
        // All three values are sent as text, so a caller must already have turned the path into
        // one string before calling.
        Map<String, String> maps = new HashMap<>();
        maps.put("totalkm", totalkm);
        maps.put("cyclingId", cyclingId);
        maps.put("cyclingPath", cyclingPath);
        ApiClient.getRetrofit().create(MainUtilsApi.class).uploadDistance(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                // This success uses the bare number 20025 instead of a HandlerConstant name, so a
                // receiver has to match that exact value.
                sendMessage(handler, 20025, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
