/*
 * Sends a fault photo together with its bike code and description in one request to the fixed path
 * user/error/park. The reply text is handed to sendParsed with HttpBaseBean and
 * UPLOAD_REPORT_SUCCESS. A transport failure goes to the caller's Handler as REQUST_ERROR.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ReportHttp extends BaseRequst {
    /**
     * 上传故障照片
     */
    public static void uploadReportImg(File img, String bikeCode, String content, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        // These go as form fields next to the file. The key here is lower-case bikecode, unlike
        // the bikeCode key used by the other requests.
        map.put("bikecode", bikeCode);
        map.put("content", content);
        ApiClient.uploadFile("user/error/park", "file", img, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {// 失败
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {// 成功
                // string() consumes the body, so the text is read once here and only that copy is
                // passed on.
                String str = response.body().string();
                // Invalid JSON and an empty body are both reported as a failure.
                sendParsed(handler, HandlerConstant.UPLOAD_REPORT_SUCCESS, str, HttpBaseBean.class);
            }
        });
    }

}
