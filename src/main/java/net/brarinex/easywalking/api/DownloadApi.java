package net.brarinex.easywalking.api;

import android.os.Handler;

import b.ac;
import b.e;
import b.f;

import java.io.IOException;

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
        ApiClient.downloadFile(downLoad.getDownPath(), downLoad.getSavePath(),handler, new f() {
            @Override
            public void onFailure(e call, IOException e) {
                sendMessage(handler, 10000, null);
            }

            @Override
            public void onResponse(e call, ac response) throws IOException {
                // 20032 with the DownLoad is sent only when response.c() is true; otherwise no
                // message reaches the handler.
                if (response.c()) {
                    sendMessage(handler, 20032, downLoad);
                }
            }
        });
    }


}
