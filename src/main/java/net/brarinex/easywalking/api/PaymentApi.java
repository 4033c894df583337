/*
 * Makes payment requests over PaymentService: unpaid orders, recharge options, payment-order
 * creation on two endpoints, and a recharge refund. Each method builds its form fields, enqueues a
 * Retrofit call and reports through sendResult on the caller's Handler. The two order-creation
 * methods share their field rules and differ only in the service method they call. Both return the
 * raw response text under PAY_SUCCESS instead of a decoded bean. Transport failures, and
 * exceptions while handling a reply, post REQUST_ERROR with no payload.
 */
package net.brarinex.easywalking.api;

import android.os.Handler;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.RechargeRefundBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.net.BaseApi;
import net.brarinex.easywalking.service.PaymentService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentApi extends BaseApi {
    /**
     * 获取未支付的订单
     */
    public static void getNotPayOrders(Handler handler) {
        // The unpaid-order request carries no fields.
        Map<String, String> params = new HashMap<>();
        PaymentService service = ApiClient.getRetrofit().create(PaymentService.class);
        Call<NotPay> call = service.getUnpaidOrders(params);
        call.enqueue(new Callback<NotPay>() {
            @Override
            public void onResponse(Call<NotPay> call, Response<NotPay> response) {
                try {
                    // A non-2xx reply arrives here with a null body, so GET_NOTPAY_SUCCESS can
                    // carry a null NotPay.
                    sendResult(handler, HandlerConstant.GET_NOTPAY_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<NotPay> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * @param amount   支付金额
     * @param payType  支付方式
     */
    public static void createPayOrder(String amount, String orderType, String outOrderNo, String subject, String body, String payType, String rechargeId, Handler handler) {
        // The five fixed fields are always put into the map, even when null or empty. Only payType
        // and rechargeId are optional.
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("orderType", orderType);
        params.put("outOrderNo", outOrderNo);
        params.put("subject", subject);
        params.put("body", body);

        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out. For
        // example, payType "" with rechargeId "7" sends rechargeId only.
        if (!TextUtils.isEmpty(payType)) {
            params.put("payType", payType);
        }
        if (!TextUtils.isEmpty(rechargeId)) {
            params.put("rechargeId", rechargeId);
        }

        PaymentService service = ApiClient.getRetrofit().create(PaymentService.class);
        Call<ResponseBody> call = service.createAlipayApply(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // string() reads the raw body as text. When body() is null on a non-2xx reply,
                    // the call throws a NullPointerException that the catch turns into
                    // REQUST_ERROR, so PAY_SUCCESS only ever carries a non-null string.
                    sendResult(handler, HandlerConstant.PAY_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * Uses the same field rules and result handling as createPayOrder and differs only in calling
     * createWechatApply. Both post under PAY_SUCCESS, so a Handler cannot tell them apart by code.
     */
    public static void createPayOrderAlt(String amount, String orderType, String outOrderNo, String subject, String body, String payType, String rechargeId, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("orderType", orderType);
        params.put("outOrderNo", outOrderNo);
        params.put("subject", subject);
        params.put("body", body);

        if (!TextUtils.isEmpty(payType)) {
            params.put("payType", payType);
        }
        if (!TextUtils.isEmpty(rechargeId)) {
            params.put("rechargeId", rechargeId);
        }

        PaymentService service = ApiClient.getRetrofit().create(PaymentService.class);
        Call<ResponseBody> call = service.createWechatApply(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    sendResult(handler, HandlerConstant.PAY_SUCCESS, response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 获取充值规则信息
     */
    public static void getPayMoney(String payType, Handler handler) {
        Map<String, String> params = new HashMap<>();
        // Unlike the order methods, payType is put into the map even when null or empty.
        params.put("payType", payType);
        PaymentService service = ApiClient.getRetrofit().create(PaymentService.class);
        Call<PayMoneyBean> call = service.getRechargeItems(params);
        call.enqueue(new Callback<PayMoneyBean>() {
            @Override
            public void onResponse(Call<PayMoneyBean> call, Response<PayMoneyBean> response) {
                try {
                    sendResult(handler, HandlerConstant.GET_PAY_MODEL_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<PayMoneyBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    public static void getRechargeRefund(Handler handler) {
        PaymentService service = ApiClient.getRetrofit().create(PaymentService.class);
        // refundRecharge takes no parameter map, so this code adds no fields to the request.
        Call<RechargeRefundBean> call = service.refundRecharge();
        call.enqueue(new Callback<RechargeRefundBean>() {
            @Override
            public void onResponse(Call<RechargeRefundBean> call, Response<RechargeRefundBean> response) {
                try {
                    // The RechargeRefundBean payload is null when the reply has a non-2xx status.
                    sendResult(handler, HandlerConstant.RECHARGE_REFUND_SUCCESS, response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(handler, HandlerConstant.REQUST_ERROR, null);
                }
            }

            @Override
            public void onFailure(Call<RechargeRefundBean> call, Throwable t) {
                sendResult(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }
}
