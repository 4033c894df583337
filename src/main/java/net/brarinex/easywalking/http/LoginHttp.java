/*
 * Login-related server calls: each static method copies its arguments into a form map, issues the
 * request asynchronously and reports the outcome to the caller's Handler through sendMessage from
 * BaseRequst. Every transport failure arrives as REQUST_ERROR with a null payload. Any HTTP reply
 * reaches the method's success code with the deserialized body. login and getAccessToken both
 * answer with LOGIN_SUCCESS and a UserInfoBean, so a screen can handle a code login and a token
 * exchange the same way. uploadFile alone goes through the OkHttp upload path and reads the reply
 * text itself.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UploadFileBen;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.ILoginApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginHttp extends BaseRequst{

    /**
     * 请求发送短信
     *
     * @param mobil
     * @param handler
     */
    public static void sendSms(String mobil, int code_type, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("mobile", mobil);
        // Concatenation turns the int into its decimal text, so a code_type of 2 is sent as "2".
        maps.put("code_type", "" + code_type);
        // Retrofit calls onResponse for every HTTP reply, error statuses included, and body() is
        // null when the status is not 2xx. The Get_SMS_SUCCESS receiver must therefore accept a
        // null payload.
        ApiClient.getRetrofit().create(ILoginApi.class).getSms(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                sendMessage(handler, HandlerConstant.Get_SMS_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable throwable) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 请求登录
     *
     * @param mobil
     * @param smscode
     * @param handler
     */
    public static void login(String mobil, String smscode, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("mobile", mobil);
        maps.put("smscode", smscode);
        // This has the same reply type and success code as getAccessToken below, so the receiver
        // cannot tell from the code alone which of the two calls answered.
        ApiClient.getRetrofit().create(ILoginApi.class).login(maps).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                sendMessage(handler, HandlerConstant.LOGIN_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 请求AccessToken
     *
     * @param auth_token
     * @param handler
     */
    public static void getAccessToken(String auth_token, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("auth_token", auth_token);
        // The token goes in as the only form field. A reply with an error status still lands on
        // LOGIN_SUCCESS, with a null UserInfoBean.
        ApiClient.getRetrofit().create(ILoginApi.class).getAccessToken(maps).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                sendMessage(handler, HandlerConstant.LOGIN_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 设置昵称
     *
     * @param nikName
     * @param handler
     */
    public static void setNikName(final String nikName, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("nickname", nikName);
        // The nickname travels under the key nickname. The reply is only a HttpBaseBean, so the
        // caller learns the outcome but gets no updated profile.
        ApiClient.getRetrofit().create(ILoginApi.class).setNikName(maps).enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                sendMessage(handler, HandlerConstant.SET_NIK_NAME_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable throwable) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }


    /**
     * 上传个人照片
     *
     * @param action
     * @param urlPath
     * @param handler
     */
    public static void uploadFile(final String action, File urlPath, final Handler handler) {
        // action is the path of the upload and "file" is the form part name for the picture.
        // Passing null means no extra form fields go with it, unlike the fault report upload,
        // which adds a map.
        ApiClient.uploadFile(action, "file", urlPath, null, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {// 失败
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {// 成功
                // string() reads the whole body and can be called only once per response. A reply
                // that is not valid JSON is reported as a failure with 10000.
                String str = response.body().string();
                // The raw text and the target class UploadFileBen are handed to sendParsed
                // together with UPLOAD_HEAD_SUCCESS.
                sendParsed(handler, HandlerConstant.UPLOAD_HEAD_SUCCESS, str, UploadFileBen.class);
            }
        });
    }


}
