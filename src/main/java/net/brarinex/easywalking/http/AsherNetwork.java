/*
 * Wraps OkGo requests and hands their results to an AsherHttpListener, or, for the APK download,
 * to an Android Handler. posthttp signs its form fields through ParamSigner, sends them and reads
 * the JSON "code". On a 401 it calls getAccessToken, which posts the stored auth_token to a login
 * endpoint, saves the returned access_token and auth_token in PrefsStore, and calls posthttp again
 * with the same HttpParams object. The auth_token field left in that object marks the second
 * attempt, so a request is refreshed at most once. getInstance fills the static PrefsStore and
 * ParamSigner that the request methods read.
 */
package net.brarinex.easywalking.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.DownLoad;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.ParamSigner;
import net.brarinex.easywalking.util.PrefsStore;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AsherNetwork {
    public static AsherNetwork asherNetwork;
    private static PrefsStore sharUtil;
    private static ParamSigner utils;

    /**
     * All three statics are rebuilt if any one is null, so the context is used only on that
     * rebuild and ignored on later calls.
     */
    public static AsherNetwork getInstance(Context context) {
        if (asherNetwork == null || sharUtil == null || utils == null) {
            asherNetwork = new AsherNetwork();
            sharUtil = PrefsStore.getInstance(context);
            utils = ParamSigner.getInstance();
        }
        return asherNetwork;
    }

    /**
     * GET网域请求数据
     *
     * @param url
     */
    public void getHttp(String url, final AsherHttpListener httpListener) {
        // Unlike posthttp, the int passed to the listener here is the HTTP status, such as 200,
        // not a caller-chosen id.
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        httpListener.onAsherHttpsucces(s, response.code());
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // With no response at all, for example when the connection fails, the
                        // listener gets 0 in place of a status.
                        httpListener.onAsherHttperror(response != null ? response.code() : 0);
                    }


                });
    }

    /**
     * POST请求网络，返回401时先刷新token再重试一次
     *
     * @param url
     * @param params
     * @param httpListener
     * @param httpid
     */

    public void posthttp(final String url, final HttpParams params, final AsherHttpListener httpListener, final int httpid) {
        Logger.log(url);
        // Flattens the params into one value per key for signing, taking only the first value of a
        // key that has several. On the retry this map also holds auth_token and whatever the first
        // signing added.
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            map.put(e.getKey(), e.getValue().get(0));
        }
        // The signer's output is merged back into the same params object that is sent, and reused
        // if a retry follows.
        params.put(utils.signParams(map, 1));
        OkGo.<String>post(url).params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        // An empty body calls neither listener method.
                        if (!TextUtils.isEmpty(response)) {
                            Logger.log(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A body that isn't JSON, or has no numeric "code", throws and is
                                // reported through onAsherHttperror below.
                                int code = jsonObject.getInt("code");
                                // auth_token in params marks the retry after a refresh: a 401
                                // there reaches the listener instead of refreshing again
                                if (params.urlParamsMap.remove("auth_token") == null && code == 401) {
                                    getAccessToken(url, params, httpListener, httpid);
                                } else {
                                    // Reached for any code other than 401, and for a 401 on the
                                    // retry. The listener gets the raw JSON text and the caller's
                                    // httpid, not the HTTP status.
                                    httpListener.onAsherHttpsucces(response, httpid);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                httpListener.onAsherHttperror(httpid);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Transport or HTTP-level failures are reported with the caller's httpid
                        // as well.
                        httpListener.onAsherHttperror(httpid);
                    }
                });
    }

    /**
     * 获取accesstoken
     *
     * @param url
     * @param params
     * @param httpListener
     * @param httpid
     */

    public void getAccessToken(final String url, final HttpParams params, final AsherHttpListener httpListener, int httpid) {
        // Adding the stored token to the caller's own params means the login request carries all
        // the original fields too, and the same object then serves as the retry's params and its
        // marker.
        if (params != null) {

            params.put("auth_token",
                    sharUtil.getString("auth_token"));

        }
        OkGo.<String>post("https://api.bike.example/auth/login").params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Both tokens are saved before the retry is sent. getString on
                                // "data" returns text that JSONObject can parse whether the field
                                // holds a nested object or a JSON string.
                                if (code == 200) {
                                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                    sharUtil.putString("access_token", jsonObject1.getString("access_token"));
                                    sharUtil.putString("auth_token", jsonObject1.getString("auth_token"));
                                    // The params still hold auth_token here, so a 401 on this
                                    // second call is passed to the listener instead of starting
                                    // another refresh.
                                    posthttp(url, params, httpListener, httpid);
                                } else if (code == 404) {
                                    // A 404 only shows the server's "msg" as a toast; the listener
                                    // is not called.
                                    Toast.makeText(MyApplication.instance, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                } else {
                                    // Any other code ends the request as an error for the caller's
                                    // httpid.
                                    httpListener.onAsherHttperror(httpid);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                httpListener.onAsherHttperror(httpid);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        httpListener.onAsherHttperror(httpid);
                    }

                });
    }

    /**
     * 下载安装包
     *
     * @param download
     * @param handler
     */

    public void dowloadApk(final DownLoad download, final Handler handler) {
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // An existing brarinex.apk in the external storage root is deleted first, so the download
        // writes a fresh file.
        File file1 = new File(downloadPath + "/brarinex.apk");
        if (file1.exists()) {
            file1.delete();
        }
        OkGo.<File>get(download.getDownPath())
                .tag(this)
                .execute(new FileCallback(downloadPath, "brarinex.apk") {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        Message message = Message.obtain();
                        // what 0 means the file is complete; obj carries the DownLoad passed in.
                        message.what = 0;
                        message.obj = download;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        Message message = Message.obtain();
                        message.what = 1;
                        // what 1 is a progress step; the cast truncates, so a progress of 0.47 is
                        // sent as 4. The callback overrides no onError, so a failed download sends
                        // no message.
                        message.obj = (int) (progress * 10);
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 文件下载
     *
     * @param downpath
     * @param downloadPath
     * @param ename
     * @param httpListener
     */
    public void dowloadFile(final String downpath, final String downloadPath, final String ename, final AsherHttpListener httpListener) {
        OkGo.<File>get(downpath)
                .tag(this)
                .execute(new FileCallback(downloadPath, ename) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // On success the "json" argument is the saved file's path and the int is
                        // the HTTP status.
                        httpListener.onAsherHttpsucces(file.getPath(), response.code());
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        httpListener.onAsherHttperror(response != null ? response.code() : 0);
                    }
                });
    }

}
