/*
 * Fetches one page of withdrawal records through RefundRecordService.getRefundList. The decoded
 * WithdrawRecordBean goes to the caller's Handler under the code the caller passes as type. A
 * failed request, or an exception while posting, becomes REQUST_ERROR with a null payload.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.WithdrawRecordBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.RefundRecordService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawApi extends BaseApi {
    public static void getWithdrawRecords(String page, final int type, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // page is sent as a string exactly as given; no format or range check is made here.
        params.put("page", page);
        RefundRecordService refundRecordService = ApiClient.getRetrofit().create(RefundRecordService.class);
        Call<WithdrawRecordBean> call = refundRecordService.getRefundList(params);
        call.enqueue(new Callback<WithdrawRecordBean>() {
            @Override
            public void onResponse(Call<WithdrawRecordBean> call, Response<WithdrawRecordBean> response) {
                try {
                    // The caller's type is used as the result code, and the bean is null when the
                    // server answers with a non-2xx status.
                    sendResult(handler, type, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<WithdrawRecordBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
