/*
 * Sends a parking-error report as a multipart upload. The image file and a form map holding the
 * bike code and text go to ApiClient.uploadFile, and the OkHttp callback turns the outcome into
 * one sendResult call on the caller's Handler. A transport failure, a missing body, or a body that
 * cannot be read or parsed as HttpBaseBean posts REQUST_ERROR with no payload. Otherwise the
 * parsed bean goes out under UPLOAD_REPORT_SUCCESS.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;

public class ErrorReportApi extends BaseApi {
    /**
     * 用户选择停车位置有误时，上传图片+车辆信息，上传到后台
     */
    public static void uploadErrorReport(File file, String bikecode, String content, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("bikecode", bikecode);
        params.put("content", content);
        // "file" names the multipart part that carries the image; bikecode and content travel as
        // separate form fields beside it.
        ApiClient.uploadFile("user/error/park", "file", file, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // With no body there is nothing to parse, so this case is reported as an error
                // rather than as a success with a null bean.
                if (response.body() == null) {
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                } else {
                    try {
                        // The HTTP status is not checked, so any readable body that parses is
                        // posted as a success, and an OkHttp body can be consumed only once.
                        String responseString = response.body().string();
                        HttpBaseBean httpBaseBean = MyApplication.gson.fromJson(responseString, HttpBaseBean.class);
                        sendResult(handler, HandlerConstant.UPLOAD_REPORT_SUCCESS, httpBaseBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendResult(handler, HandlerConstant.REQUST_ERROR, null);

                    }
                }
            }
        });
    }
}
