package net.brarinex.easywalking.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.e;
import b.f;
import b.w;
import b.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.City;
import net.brarinex.easywalking.util.ParamSigner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述 Retrofit Client 创建实例的工厂类
 */
public class ApiClient {

    public static String baseUrl = "http://api.example/";

    private static Retrofit retrofit;
    private static x httpClient;

    public static void resetRetrofit() {
        ApiClient.retrofit = null;
    }

    private static x getHttpClient(){
        if (httpClient == null) {
            httpClient = new x().y()
                    .a(15, TimeUnit.SECONDS)
                    .c(15, TimeUnit.SECONDS)
                    .b(15, TimeUnit.SECONDS)
                    .a(new TokenInterceptor())
                    .a();
        }
        return httpClient;
    }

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

    public static Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());
        x httpClient = new x().y()
                .a(15, TimeUnit.SECONDS)
                .c(15, TimeUnit.SECONDS)
                .b(15, TimeUnit.SECONDS)
                .a();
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
    public static void uploadFile(String url, String fileKey, File file, Map<String, String> map, f callback) {
        map = ParamSigner.getInstance().signParams(map, 2);

        w.a_2 multipartBodyBuilder = new w.a_2()
                .a(w.e);
        if (file != null) {
            ab fileBody = ab.create(b.v.a("application/octet-stream"), file);
            multipartBodyBuilder.a(fileKey, file.getName(), fileBody);
        }
        if(map != null){
            for (String key : map.keySet()){
                multipartBodyBuilder.a(key, map.get(key));
            }
        }

        // 构建多块请求体
        w requestBody = multipartBodyBuilder.a();

        aa request = new aa.a_2()
                .a(ApiClient.baseUrl + url)
                .a(requestBody)
                .a();

        x httpClient = new x.a_2().c(50, TimeUnit.SECONDS).a();
        // 执行发送
        httpClient
                .a(request)
                .a(callback);
    }

    /**
     * 下载文件
     *
     * @param urlString 下载地址
     * @param filePath  文件存储的路径
     */
    public static void downloadFile(String urlString, final String filePath, final Handler handler, final f callback) {
        aa request = new aa.a_2().a(urlString).a();
        x httpClient = new x.a_2().b(300, TimeUnit.SECONDS).a();
        // 执行发送
        httpClient
                .a(request)
                .a(new f() {
                    @Override
                    public void onFailure(e call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    }

                    @Override
                    public void onResponse(e call, ac response) throws IOException {
                        if (response.c()) {
                            InputStream is = response.g().byteStream();
                            long sum = 0;
                            long total = response.g().contentLength();
                            File file = new File(filePath);
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            NumberFormat nf = NumberFormat.getPercentInstance();
                            while ((len = is.read(buf)) != -1) {
                                sum += len;
                                fos.write(buf, 0, len);
                                if (handler != null) {
                                    nf.setMinimumFractionDigits(0);
                                    Message msg = new Message();
                                    msg.what = 20033;
                                    msg.obj = nf.format((float) sum / (float) total);
                                    handler.sendMessage(msg);
                                }
                            }
                            fos.flush();
                            fos.close();
                            is.close();
                            if (callback != null) {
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
        try {
            if (!TextUtils.isEmpty(url)) {
                aa request = new aa.a_2().a(url).a();
                x httpClient = new x.a_2().b(15, TimeUnit.SECONDS).a();
                httpClient.a(request).a(new f() {
                    @Override
                    public void onFailure(e call, IOException e) {
                        sendResult("", handler, what);
                    }

                    @Override
                    public void onResponse(e call, ac response) throws IOException {
                        if (response.g() == null) {
                            return;
                        }
                        // 城市数据以 GBK 编码返回
                        if (what == 20101
                                || what == 20102) {
                            String json = new String(response.g().bytes(), "GBK");
                            if (!TextUtils.isEmpty(json)) {
                                City city = MyApplication.gson.a(json, City.class);
                                sendResult(city, handler, what);
                            }
                        }else {
                            sendResult(response.g().string(), handler, what);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendResult(Object obj, Handler handler, int what) {
        Message msg = Message.obtain();
        if (obj != null) {
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        } else {
            msg.what = 10000;
            handler.sendMessage(msg);
        }
    }
}
