package net.brarinex.easywalking.api;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.FaultLottery;

/**
 * Fault reports go through ApiClient.uploadFile, not Retrofit, so the reply is parsed by hand.
 */
public class BikeRepairApi extends BaseApi {

    /**
     * 上报单车故障
     * @param bikecode
     * @param content
     * @param remark
     * @param file
     * @param handler
     */
    public static void reportBikeRepair(String bikecode, String content, String remark, File file, Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("bikecode", bikecode);
        map.put("content", content);
        map.put("remark", remark);
        // The three text fields travel in the map with the file to user/bike/repair.
        ApiClient.uploadFile("user/bike/repair", "file", file, map, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception while reading or parsing the reply is caught here and becomes
                // 10000 instead of 20010.
                try {
                    String body = response.body().string();
                    FaultLottery faultLottery = MyApplication.gson.fromJson(body, FaultLottery.class);
                    // The parsed FaultLottery is sent with 20010.
                    sendMessage(handler, HandlerConstant.FAULT_SUCCESS, faultLottery);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }
        });
    }


}
