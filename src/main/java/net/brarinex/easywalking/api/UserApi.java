/*
 * Sends the login and profile requests through LoginService, and the avatar upload through
 * ApiClient.uploadFile with a plain OkHttp callback. Each Retrofit method puts its arguments into
 * a string map, enqueues the call and reports through the inherited sendResult. It sends a success
 * code with the parsed bean on any HTTP response, or REQUST_ERROR with null on failure. loginBySms
 * and getUserInfo both report LOGIN_SUCCESS but with different bean types, so a handler shared by
 * both must check the payload type. The upload parses its JSON itself with the application-wide
 * Gson instance.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.LoginService;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Login;
import net.brarinex.easywalking.been.UploadFileBen;
import net.brarinex.easywalking.been.UserInfoBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserApi extends BaseApi {
    /**
     * 获取验证码
     */
    public static void sendSmsCode(String mobile,String code_type,final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // code_type is passed through as given, and its allowed values are not checked here.
        params.put("code_type",code_type);

        final Retrofit retrofitNew = ApiClient.getRetrofit();
        LoginService loginService = retrofitNew.create(LoginService.class);
        Call<HttpBaseBean> call = loginService.sendSms(params);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // Get_SMS_SUCCESS carries the HttpBaseBean, which is null for a status outside
                    // 2xx. Whether the SMS was accepted is left to the bean's contents.
                    sendResult(handler, HandlerConstant.Get_SMS_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 用验证码登录
     */
    public static void loginBySms(String mobile, String smsCode,final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("smscode",smsCode);

        final Retrofit retrofitNew = ApiClient.getRetrofit();
        LoginService loginService = retrofitNew.create(LoginService.class);
        Call<Login> call = loginService.loginBySms(params);

        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                try {
                    // Sends the Login bean with LOGIN_SUCCESS. getUserInfo uses the same code with
                    // a UserInfoBean, so only the payload type tells the two apart.
                    sendResult(handler, HandlerConstant.LOGIN_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 用auth_token登录获取用户信息
     */
    public static void getUserInfo(String authToken,final Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The token is sent as an ordinary map entry under auth_token through loginByAuth.
        params.put("auth_token", authToken);

        final Retrofit retrofitNew = ApiClient.getRetrofit();
        LoginService loginService = retrofitNew.create(LoginService.class);
        Call<UserInfoBean> call = loginService.loginByAuth(params);

        call.enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                try {
                    sendResult(handler, HandlerConstant.LOGIN_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 设置用户昵称
     */
    public static void updateNickname(String nickname, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The nickname is sent unchanged, with no empty or length check here.
        params.put("nickname", nickname);

        final Retrofit retrofitNew = ApiClient.getRetrofit();
        LoginService loginService = retrofitNew.create(LoginService.class);
        Call<HttpBaseBean> call = loginService.setNickname(params);

        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    sendResult(handler, HandlerConstant.SET_NIK_NAME_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }
        });
    }

    /**
     * 上传头像
     */
    public static void uploadAvatar(String authToken, File file, final Handler handler){
        // The token and file go straight to ApiClient.uploadFile under the part name "file", with
        // null as the fourth argument. The reply comes back through OkHttp's Callback rather than
        // Retrofit's.
        ApiClient.uploadFile(authToken, "file", file, null, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call,IOException e) {
                // An I/O failure reported by OkHttp becomes REQUST_ERROR, and the IOException is
                // dropped.
                sendResult(handler,HandlerConstant.REQUST_ERROR,null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // When body() returns null, no message is sent at all, so the caller gets neither
                // 10006 nor 10000.
                if(null != response.body()){
                    // string() sits outside the try, so an IOException while reading leaves
                    // onResponse through its throws clause and sends no code. The status is not
                    // checked, so an error reply with a body is also handed to Gson.
                    String body = response.body().string();
                    // If the text is not valid JSON for UploadFileBen, Gson throws here, and the
                    // handler then receives 10000.
                    try {
                        UploadFileBen fileBen = MyApplication.gson.fromJson(body, UploadFileBen.class);
                        // On a successful parse, the handler gets the UploadFileBen with
                        // UPLOAD_HEAD_SUCCESS.
                        sendResult(handler,HandlerConstant.UPLOAD_HEAD_SUCCESS,fileBen);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendResult(handler,HandlerConstant.REQUST_ERROR,null);
                    }
                }
            }
        });
    }

}
