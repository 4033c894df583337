package net.brarinex.easywalking.api;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.been.DownLoad;

/**
 * 下载
 */
public class DownloadApi extends BaseApi {

    /**
     * downLoad must be non-null; its paths are read before the request starts.
     */
    public static void downloadFile(final DownLoad downLoad, final Handler handler) {
        // The handler goes to ApiClient.downloadFile as well as to the callbacks.
        ApiClient.downloadFile(downLoad.getDownPath(), downLoad.getSavePath(),handler, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 20032 with the DownLoad is sent only when response.isSuccessful() is true;
                // otherwise the handler gets 10000, as for a failure.
                if (response.isSuccessful()) {
                    sendMessage(handler, HandlerConstant.DOWNLOAD_SUCCESS, downLoad);
                } else {
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }
        });
    }


}
