/*
 * Builds the app's HTTP clients and performs direct OkHttp requests. A cached Retrofit instance,
 * built on a shared client that runs TokenInterceptor, serves normal API calls. createRetrofit
 * builds a separate Retrofit without that interceptor, and TokenInterceptor uses it to refresh
 * tokens. The static helpers upload signed multipart forms, download files with progress messages,
 * and run GET requests whose results reach a Handler as Messages. Each helper builds its own
 * OkHttpClient with its own timeouts, so none of them passes through TokenInterceptor.
 */
package net.brarinex.easywalking.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.City;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.ParamSigner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述 Retrofit Client 创建实例的工厂类
 */
public class ApiClient {

    /**
     * Mutable: relative paths in getRetrofit and uploadFile are resolved against whatever value is
     * here when the call is made.
     */
    public static String baseUrl = "http://api.example/";

    private static Retrofit retrofit;
    private static OkHttpClient httpClient;

    /**
     * Drops only the Retrofit instance; the next getRetrofit call rebuilds it with the current
     * baseUrl but keeps the cached httpClient.
     */
    public static void resetRetrofit() {
        ApiClient.retrofit = null;
    }

    /**
     * Lazily created and not synchronized itself; getRetrofit, which is synchronized, is its only
     * caller here.
     */
    private static OkHttpClient getHttpClient(){
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
        return httpClient;
    }

    /**
     * Every call after the first returns the same instance, so a change to baseUrl takes effect
     * only after resetRetrofit.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callFactory(getHttpClient());
            retrofit = builder.build();
        }
        return retrofit;
    }

    /**
     * A fresh Retrofit on each call, with no TokenInterceptor; TokenInterceptor uses it to refresh
     * tokens so that call does not pass back through the interceptor.
     */
    public static Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        builder.callFactory(httpClient);
        return builder.build();
    }

    /**
     * 单文件上传
     *
     * @param url         上传文件地址
     * @param fileKey     文件对应参数的Key
     * @param file        文件File
     * @param callback    回调
     */
    public static void uploadFile(String url, String fileKey, File file, Map<String, String> map, Callback callback) {
        // Parameters are signed with client value 2 before they become form parts, so the signing
        // fields travel as ordinary parts.
        map = ParamSigner.getInstance().signParams(map, 2);

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // A null file sends just the signed fields; the file part is named fileKey and carries the
        // file's own name.
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            multipartBodyBuilder.addFormDataPart(fileKey, file.getName(), fileBody);
        }
        if(map != null){
            for (String key : map.keySet()){
                multipartBodyBuilder.addFormDataPart(key, map.get(key));
            }
        }

        // 构建多块请求体
        MultipartBody requestBody = multipartBodyBuilder.build();

        // url is a path relative to baseUrl.
        Request request = new Request.Builder()
                .url(ApiClient.baseUrl + url)
                .post(requestBody)
                .build();

        // A new client with a 50-second write timeout for large bodies; the callback runs on
        // OkHttp's worker thread, not the main thread.
        OkHttpClient httpClient = new OkHttpClient.Builder().writeTimeout(50, TimeUnit.SECONDS).build();
        // 执行发送
        httpClient
                .newCall(request)
                .enqueue(callback);
    }

    /**
     * 下载文件
     *
     * @param urlString 下载地址
     * @param filePath  文件存储的路径
     */
    public static void downloadFile(String urlString, final String filePath, final Handler handler, final Callback callback) {
        // urlString must be absolute; it is not joined with baseUrl.
        Request request = new Request.Builder().url(urlString).build();
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS).build();
        // 执行发送
        httpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Non-success responses skip writing the file and go straight to the
                        // callback.
                        if (response.isSuccessful()) {
                            InputStream is = response.body().byteStream();
                            long sum = 0;
                            // contentLength is -1 when the server gives no length; the total > 0
                            // check below then stops progress messages.
                            long total = response.body().contentLength();
                            File file = new File(filePath);
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                byte[] buf = new byte[1024];
                                int len;
                                NumberFormat nf = NumberFormat.getPercentInstance();
                                while ((len = is.read(buf)) != -1) {
                                    sum += len;
                                    fos.write(buf, 0, len);
                                    if (handler != null && total > 0) {
                                        nf.setMinimumFractionDigits(0);
                                        Message msg = new Message();
                                        msg.what = 20033;
                                        // Progress is a formatted percentage; for example 512 of
                                        // 2048 bytes gives 0.25, shown as "25%".
                                        msg.obj = nf.format((float) sum / (float) total);
                                        handler.sendMessage(msg);
                                    }
                                }
                                fos.flush();
                            } finally {
                                // Nested finally blocks close the input stream even when closing
                                // the file throws.
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } finally {
                                    is.close();
                                }
                            }
                            if (callback != null) {
                                // The callback gets the response after its body has been read and
                                // closed, so it can only use status and headers.
                                callback.onResponse(call, response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResponse(call, response);
                            }
                        }
                    }
                });
    }

    /**
     * get 请求
     *
     * @param url
     */
    public static void requestData(final String url, final Handler handler, final int what, final Context context) {
        // An empty url sends nothing and posts no message to the handler.
        try {
            if (!TextUtils.isEmpty(url)) {
                Request request = new Request.Builder().url(url).build();
                OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure posts an empty string under the caller's what code, not
                        // REQUST_ERROR, so handlers must treat "" as a failed request.
                        sendResult("", handler, what);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A missing body returns without posting any message.
                        if (response.body() == null) {
                            return;
                        }
                        // 城市数据以 GBK 编码返回
                        if (what == 20101
                                || what == 20102) {
                            // Requests using these two what codes are decoded as GBK and parsed
                            // into City; all others deliver the body as a UTF-8 string.
                            String json = new String(response.body().bytes(), "GBK");
                            if (!TextUtils.isEmpty(json)) {
                                City city = MyApplication.gson.fromJson(json, City.class);
                                sendResult(city, handler, what);
                            }
                        }else {
                            sendResult(response.body().string(), handler, what);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null obj, such as Gson returning null for a "null" body, posts REQUST_ERROR instead; the
     * message runs on the handler's own thread.
     */
    private static void sendResult(Object obj, Handler handler, int what) {
        Message msg = Message.obtain();
        if (obj != null) {
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        } else {
            msg.what = HandlerConstant.REQUST_ERROR;
            handler.sendMessage(msg);
        }
    }
}
