/*
 * Order payment calls: fetching the unpaid-order list, starting a payment through zhifuPay, weiPay
 * or balancePay, reading the amounts for a payType, and asking for a refund. The three payment
 * calls read the reply as a raw ResponseBody and deliver its text under PAY_SUCCESS, leaving the
 * caller to interpret it. The other methods deliver deserialized beans. zhifuPay and weiPay each
 * have a short overload that fills payType and rechargeId with empty strings, which the full form
 * then leaves out of the request. Every method reports through the caller's Handler, with
 * REQUST_ERROR and a null payload when the call fails.
 */
package net.brarinex.easywalking.http;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.RechargeRefundBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.api.NotPayOrderApi;
import net.brarinex.easywalking.http.base.BaseRequst;
import net.brarinex.easywalking.net.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotPayOrderHttp extends BaseRequst {

    /**
     * 获取未支付订单列表
     *
     * @param handler
     */
    public static void getNotPay(final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        // An empty map is passed because the endpoint takes no fields. The NotPay reply, null on a
        // non-2xx status, goes out as GET_NOTPAY_SUCCESS.
        ApiClient.getRetrofit().create(NotPayOrderApi.class).getNotPay(maps).enqueue(new Callback<NotPay>() {
            @Override
            public void onResponse(Call<NotPay> call, Response<NotPay> response) {
                sendMessage(handler, HandlerConstant.GET_NOTPAY_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<NotPay> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 商品充值支付宝
     *
     * @param amount      价格
     * @param orderType   订单类型
     * @param outOrderNo  外部订单号
     * @param subject     服务说明
     * @param body        产品描述
     * @param handler
     */
    public static void zhifuPay(String amount, String orderType, String outOrderNo,
                                String subject, String body, final Handler handler) {
        // Empty strings make the full overload skip both optional keys, so the request carries
        // only the five base fields.
        zhifuPay(amount, orderType, outOrderNo, subject, body, "", "",
                handler);
    }

    /**
     * 商品充值支付宝
     *
     * @param amount      价格
     * @param orderType   订单类型
     * @param outOrderNo  外部订单号
     * @param subject     服务说明
     * @param body        产品描述
     * @param payType     支付类型
     * @param rechargeId  商品充值Id
     * @param handler
     */
    public static void zhifuPay(String amount, String orderType, String outOrderNo,
                                String subject, String body,
                                String payType, String rechargeId, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("amount", amount);
        maps.put("orderType", orderType);
        maps.put("outOrderNo", outOrderNo);
        maps.put("subject", subject);
        maps.put("body", body);
        // TextUtils.isEmpty is true for null and for "", so either value drops the key rather than
        // sending an empty field. For example, payType "" with rechargeId "7" sends six fields.
        if (!TextUtils.isEmpty(payType)) {
            maps.put("payType", payType);
        }
        if (!TextUtils.isEmpty(rechargeId)) {
            maps.put("rechargeId", rechargeId);
        }
        // The reply is read as a raw ResponseBody rather than a bean, so its text reaches the
        // handler unparsed.
        ApiClient.getRetrofit().create(NotPayOrderApi.class).zhifuPay(maps).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for a non-2xx status, and that case is reported as
                    // REQUST_ERROR rather than as a payment result.
                    if (response.body() == null) {
                        sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                        return;
                    }
                    // string() reads the whole body and closes it, so it can be called only once.
                    // The text becomes the payload of PAY_SUCCESS.
                    sendMessage(handler, HandlerConstant.PAY_SUCCESS, response.body().string());
                } catch (IOException e) {
                    // If reading the text fails, the error is only printed, and the handler
                    // receives no message at all for this call.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 商品充值微信
     *
     * @param amount      价格
     * @param orderType   订单类型
     * @param outOrderNo  外部订单号
     * @param subject     服务说明
     * @param body        产品描述
     * @param handler
     */
    public static void weiPay(String amount, String orderType, String outOrderNo,
                              String subject, String body, final Handler handler) {
        // This overload behaves like the short zhifuPay: both optional keys are omitted from the
        // request.
        weiPay(amount, orderType, outOrderNo, subject, body, "", "",
                handler);
    }

    /**
     * 商品充值微信
     *
     * @param amount      价格
     * @param orderType   订单类型
     * @param outOrderNo  外部订单号
     * @param subject     服务说明
     * @param body        产品描述
     * @param payType     支付类型
     * @param rechargeId  商品充值Id
     * @param handler
     */
    public static void weiPay(String amount, String orderType, String outOrderNo,
                              String subject, String body,
                              String payType, String rechargeId, final Handler handler) {
        // The fields and the optional-key rule are the same as in zhifuPay; only the
        // NotPayOrderApi endpoint differs, and the reply handling matches it step for step.
        Map<String, String> maps = new HashMap<>();
        maps.put("amount", amount);
        maps.put("orderType", orderType);
        maps.put("outOrderNo", outOrderNo);
        maps.put("subject", subject);
        maps.put("body", body);
        if (!TextUtils.isEmpty(payType)) {
            maps.put("payType", payType);
        }
        if (!TextUtils.isEmpty(rechargeId)) {
            maps.put("rechargeId", rechargeId);
        }
        ApiClient.getRetrofit().create(NotPayOrderApi.class).weiPay(maps).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                        return;
                    }
                    sendMessage(handler, HandlerConstant.PAY_SUCCESS, response.body().string());
                } catch (IOException e) {
                    // As in zhifuPay, a read failure sends no message to the handler.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 余额支付
     *
     * @param amount      价格
     * @param orderType   订单类型
     * @param outOrderNo  外部订单号
     * @param subject     服务说明
     * @param body        产品描述
     * @param handler
     */
    public static void balancePay(String amount, String orderType, String outOrderNo,
                                  String subject, String body, final Handler handler) {
        // balancePay has no optional fields, so all five values are always sent. Its reply follows
        // the same raw-text path as the other two payments.
        Map<String, String> maps = new HashMap<>();
        maps.put("amount", amount);
        maps.put("orderType", orderType);
        maps.put("outOrderNo", outOrderNo);
        maps.put("subject", subject);
        maps.put("body", body);
        ApiClient.getRetrofit().create(NotPayOrderApi.class).balancePay(maps).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
                        return;
                    }
                    sendMessage(handler, HandlerConstant.PAY_SUCCESS, response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 获取充值金额
     *
     * @param payType 1当前充值类型为押金 2当前充值类型为风景区
     * @param handler
     */
    public static void getPayModel(String payType, final Handler handler) {
        Map<String, String> maps = new HashMap<>();
        maps.put("payType", payType);// 1当前充值类型为押金 2当前充值类型为风景区
        // The PayMoneyBean arrives under GET_PAY_MODEL_SUCCESS. As with every Retrofit reply here,
        // a non-2xx status gives a null body under that code.
        ApiClient.getRetrofit().create(NotPayOrderApi.class).getPayModel(maps).enqueue(new Callback<PayMoneyBean>() {
            @Override
            public void onResponse(Call<PayMoneyBean> call, Response<PayMoneyBean> response) {
                sendMessage(handler, HandlerConstant.GET_PAY_MODEL_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<PayMoneyBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

    /**
     * 退景区免费券
     *
     * @param handler
     */
    public static void refundScenicSpot(final Handler handler) {
        // rechargeRefund takes no arguments, so no map is built. The RechargeRefundBean reply goes
        // out as RECHARGE_REFUND_SUCCESS.
        ApiClient.getRetrofit().create(NotPayOrderApi.class).rechargeRefund().enqueue(new Callback<RechargeRefundBean>() {
            @Override
            public void onResponse(Call<RechargeRefundBean> call, Response<RechargeRefundBean> response) {
                sendMessage(handler, HandlerConstant.RECHARGE_REFUND_SUCCESS, response.body());
            }

            @Override
            public void onFailure(Call<RechargeRefundBean> call, Throwable t) {
                sendMessage(handler, HandlerConstant.REQUST_ERROR, null);
            }
        });
    }

}
