/*
 * Interceptor on the shared API client that re-signs every POST form before sending, logs each
 * request and response, and renews tokens once when a response body carries the unauthorized code.
 * It reads the response body to a string, which consumes the stream, so it always returns a
 * rebuilt response holding that string. On a 401 code it calls fetchUserInfo, which logs in with
 * the stored auth_token through an interceptor-free Retrofit. It then stores the new access and
 * auth tokens and repeats the request once.
 */
package net.brarinex.easywalking.net;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.service.LoginService;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.ParamSigner;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class TokenInterceptor implements Interceptor {

    /**
     * 未授权
     */
    private final int unauthorizedCode = 401;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // t2 is taken right after the first proceed, so the logged time leaves out any token
        // refresh and retry.
        long t1 = System.nanoTime();
        Logger.log(String.format("request %s on %s%n%s", request.url(), request.method(), request.headers()));
        if (request.method().equals("POST")) {
            request = signRequest(request, 1);
        }
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        String responseString = response.body().string();
        // The 401 comes from the JSON "code" field in the body, not from the HTTP status.
        if (parseResponseCode(responseString) == unauthorizedCode) {
            // token失效
            UserInfoBean info = fetchUserInfo();
            if (info != null && info.isSussess()) {
                MyApplication.prefs.putString("access_token", info.getData().getAccess_token());
                MyApplication.prefs.putString("auth_token", info.getData().getAuth_token());
                // GET requests are retried unchanged; POSTs are signed again so the retry carries
                // the newly stored tokens.
                Request rebuildRequest = request.method().equals("POST") ? signRequest(request, 1) : request;

                response = chain.proceed(rebuildRequest);
                responseString = response.body().string();
            }
        }
        Logger.log(String.format("response %s in %.1fms%n%s", response.request().url(),
                (t2 - t1) / 1e6d, responseString));

        // The original body was consumed by string(), so a new body is made from the saved text
        // for callers to read.
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseString)).build();
    }

    /**
     * Returns null when no auth_token is stored; otherwise it runs a blocking login call on the
     * interceptor's thread.
     */
    public UserInfoBean fetchUserInfo() throws IOException {
        UserInfoBean info = null;
        String authToken = MyApplication.prefs.getString("auth_token");
        if (!TextUtils.isEmpty(authToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token",authToken);
            params = ParamSigner.getInstance().signParams(params, 2);
            Retrofit retrofit = ApiClient.createRetrofit();
            LoginService loginService = retrofit.create(LoginService.class);
            Call<UserInfoBean> call = loginService.loginByAuth(params);
            retrofit2.Response<UserInfoBean> response = call.execute();
            info = response.body();
        }
        return info;
    }

    public Request signRequest(Request request, int client) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> params = new HashMap<>();
        // Only a non-empty FormBody gives parameters; any other body is replaced by a form holding
        // only the signing fields.
        if (request.body().contentLength() > 0
                && request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();

            for (int i = 0; i < formBody.size(); i++) {
                // Plus signs and spaces are removed from every value before signing, for example
                // "a b+c" becomes "abc".
                params.put(formBody.name(i), formBody.value(i).replace("+", "").replace(" ", ""));
                Logger.log(request.url() + "参数:" +
                        formBody.name(i) + "=" + formBody.value(i));
            }
        }

        Map<String, String> resultParam = ParamSigner.getInstance().signParams(params, client);
        for (String key : resultParam.keySet()) {
            builder.add(key, resultParam.get(key));
        }
        FormBody formBody = builder.build();
        // The request always comes back as a POST with a form body.
        return request.newBuilder().post(formBody).build();
    }

    /**
     * 返回 json 中的 code
     */
    public int parseResponseCode(String responseString) {
        // Returns 0 when the text is not JSON or has no "code" field, so such responses never
        // trigger a refresh.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
