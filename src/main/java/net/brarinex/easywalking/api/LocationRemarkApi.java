/*
 * Submits a coordinate pair with a remark as form fields through
 * ParkingSpotService.applyParkingSpot. The queued call posts the HttpBaseBean reply under code
 * 20076, or REQUST_ERROR with a null payload on a failed request or an exception while posting.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.ParkingSpotService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationRemarkApi extends BaseApi {

    public static void submitLocationRemark(String log, String lat, String remark, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The first argument, log, is sent under the key lon. Both coordinates stay strings, so
        // their format is exactly what the caller passes.
        params.put("lon", log);
        params.put("lat", lat);
        params.put("remarks", remark);
        ParkingSpotService parkingSpotService = ApiClient.getRetrofit().create(ParkingSpotService.class);
        Call<HttpBaseBean> call = parkingSpotService.applyParkingSpot(params);
        call.enqueue(new Callback<HttpBaseBean>() {
            @Override
            public void onResponse(Call<HttpBaseBean> call, Response<HttpBaseBean> response) {
                try {
                    // 20076 is a bare number, not a HandlerConstant, so the receiving Handler must
                    // check for that exact value.
                    sendResult(handler, 20076, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<HttpBaseBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
