package net.brarinex.easywalking.net;

import android.text.TextUtils;

import b.aa;
import b.ac;
import b.ad;
import b.q;
import b.u;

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
import retrofit2.Response;
import retrofit2.Retrofit;

public class TokenInterceptor implements u {

    /**
     * 未授权
     */
    private final int unauthorizedCode = 401;

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();
        long t1 = System.nanoTime();
        Logger.log(String.format("request %s on %s%n%s", request.a(), request.b(), request.c()));
        if (request.b().equals("POST")) {
            request = signRequest(request, 1);
        }
        ac response = chain.a(request);
        long t2 = System.nanoTime();
        String responseString = response.g().string();
        if (parseResponseCode(responseString) == unauthorizedCode) {
            // token失效
            UserInfoBean info = fetchUserInfo();
            if (info != null && info.isSussess()) {
                MyApplication.prefs.putString("access_token", info.getData().getAccess_token());
                MyApplication.prefs.putString("auth_token", info.getData().getAuth_token());
                aa rebuildRequest = signRequest(request, 1);

                response = chain.a(rebuildRequest);
                responseString = response.g().string();
            }
        }
        Logger.log(String.format("response %s in %.1fms%n%s", response.a().a(),
                (t2 - t1) / 1e6d, responseString));

        return response.h().a(ad.create(response.g().contentType(), responseString)).a();
    }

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
            Response<UserInfoBean> response = call.execute();
            info = response.body();
        }
        return info;
    }

    public aa signRequest(aa request, int client) throws IOException {
        q.a_2 builder = new q.a_2();
        Map<String, String> params = new HashMap<>();
        if (request.d().contentLength() > 0
                && request.d() instanceof q) {
            q formBody = (q) request.d();

            for (int i = 0; i < formBody.a(); i++) {
                params.put(formBody.b(i), formBody.d(i).replace("+", "").replace(" ", ""));
                Logger.log(request.a() + "参数:" +
                        formBody.b(i) + "=" + formBody.d(i));
            }
        }

        Map<String, String> resultParam = ParamSigner.getInstance().signParams(params, client);
        for (String key : resultParam.keySet()) {
            builder.b(key, resultParam.get(key));
        }
        q formBody = builder.a();
        return request.e().a(formBody).a();
    }

    /**
     * 返回 json 中的 code
     */
    public int parseResponseCode(String responseString) {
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
