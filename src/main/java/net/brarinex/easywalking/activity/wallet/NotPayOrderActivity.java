/*
 * Shows the user's unpaid order and lets them pay it by one of two payment routes. onCreate
 * registers the payment broadcast receiver and asks PaymentApi for the unpaid order, and every
 * reply, errors included, arrives on the shared handler. The order reply fills orderNo and
 * totalDebt. The submit click sends these to createPayOrder or createPayOrderAlt, depending on
 * payType. A created order is handed to PayManager together with the same handler, and the screen
 * closes on a 9000 payment status or on a PAY_ACTION broadcast whose type extra is 1.
 */
package net.brarinex.easywalking.activity.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.PayManager;
import net.brarinex.easywalking.view.ClickTextView;

import org.json.JSONObject;

/**
 * 查找未支付订单
 */
public class NotPayOrderActivity extends MBaseActivity implements View.OnClickListener {
    private ScrollView scrollView;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvMoney;
    private TextView tvOrderNo;

    private ImageView selectZhiImage;
    private ImageView selectWeiImage;

    /**
     * Selected payment route: 1 goes through createPayOrder and payWithAlipay, 2 (the default)
     * through createPayOrderAlt and payWithWeChat.
     */
    private int payType = 2;
    /**
     * Stays 0 until a successful unpaid-order reply arrives, and the submit click refuses to pay
     * while it is 0.
     */
    private double totalDebt; //需支付的订单金额
    /**
     * Null until the unpaid-order reply is handled, and then sent unchanged as the order number
     * when paying.
     */
    private String orderNo;

    private LinearLayout noOrderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once the
        // content view has been installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notpayorder);
        initViews();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        registerPayReceiver();
        showProgress(getString(R.string.searching_unpay_order));
        // The handler below dismisses the progress dialog shown just before, whichever message
        // comes back.
        PaymentApi.getNotPayOrders(handler);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(R.string.unpay_order);
        RelativeLayout weixinLayout = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        RelativeLayout zhiLayout = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        noOrderLayout=(LinearLayout)findViewById(R.id.rel_an_no);

        tvStartTime = (TextView) findViewById(R.id.tv_an_startTime);
        tvEndTime = (TextView) findViewById(R.id.tv_an_endTime);
        tvMoney = (TextView) findViewById(R.id.tv_an_money);
        tvOrderNo = (TextView) findViewById(R.id.tv_an_orderno);
        scrollView = (ScrollView) findViewById(R.id.sc_an);

        selectZhiImage = (ImageView) findViewById(R.id.img_ar_zhi_select);
        selectWeiImage = (ImageView) findViewById(R.id.img_ar_wei_select);
        weixinLayout.setOnClickListener(this);
        zhiLayout.setOnClickListener(this);
        ((ClickTextView) findViewById(R.id.btn_an_submit)).setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_ar_weixin:
                payType = 2;
                selectZhiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                selectWeiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;

            case R.id.rel_ar_zhi:
                payType = 1;
                selectZhiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                selectWeiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.lin_back:
                finish();
                break;
            case R.id.btn_an_submit:
                // A zero amount means no order has been loaded or nothing is owed, so no payment
                // order is created and no progress dialog is shown.
                if (totalDebt == 0) {
                    showLongToast(getString(R.string.cannot_pay_zero_money));
                    return;
                }
                showProgress(getString(R.string.in_payment));
                // Any payType other than 1 takes the second route; the amount is sent as the
                // decimal string of totalDebt, e.g. 12.5 becomes "12.5".
                if (payType == 1) {
                    PaymentApi.createPayOrder(String.valueOf(totalDebt), "RECHARGE", orderNo, getString(R.string.order_payment),
                            getString(R.string.order_payment), "0", "", handler);
                } else {
                    PaymentApi.createPayOrderAlt(String.valueOf(totalDebt), "RECHARGE", orderNo, getString(R.string.order_payment),
                            getString(R.string.order_payment), "0", "", handler);
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs for every message, so each request must have shown a progress dialog or this
            // call has nothing to close.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.GET_NOTPAY_SUCCESS:
                    NotPay notPay = (NotPay) msg.obj;
                    // A null reply leaves the screen unchanged, and a reply that is not a success
                    // shows the no-order layout instead of the order details.
                    if (notPay != null) {
                        if (notPay.isSussess()) {
                            scrollView.setVisibility(View.VISIBLE);
                            orderNo = notPay.getData().getAccountOrderNo();
                            tvOrderNo.setText(orderNo);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Orders without a cycling record show the reservation window, others
                            // show the ride window; each value is read as epoch milliseconds and
                            // printed in local time as yyyy-MM-dd HH:mm:ss.
                            if (TextUtils.isEmpty(notPay.getData().getCyclingDataId())) {
                                tvStartTime.setText(sdf.format(new Date(notPay.getData().getReserveDate())));
                                tvEndTime.setText(sdf.format(new Date(notPay.getData().getReserveEndDate())));
                            } else {
                                tvStartTime.setText(sdf.format(new Date(notPay.getData().getCyclingStartDate())));
                                tvEndTime.setText(sdf.format(new Date(notPay.getData().getCyclingEndDate())));
                            }
                            // Debt is divided by 100 into a decimal amount, e.g. a debt of 1250
                            // gives 12.5, which is also shown as "12.5".
                            totalDebt = notPay.getData().getDebt() / 100.0;
                            tvMoney.setText(String.valueOf(totalDebt));
                        } else {
                            noOrderLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case HandlerConstant.PAY_SUCCESS:
                    try {
                        String dbl = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(dbl);
                        int code = jsonObject.getInt("code");
                        // Code 200 passes the data field to PayManager together with this handler.
                        // Codes 300 to 499 show the server's msg. Any other code, or a JSON parse
                        // failure, is only logged or ignored.
                        if (code == 200) {
                            if (payType == 1) {
                                PayManager.getInstance(NotPayOrderActivity.this).payWithAlipay(jsonObject.getString("data"), handler);
                            } else if (payType == 2) {
                                PayManager.getInstance(NotPayOrderActivity.this).payWithWeChat(jsonObject.getString("data"), handler);
                            }
                        } else if (code >= 300 && code <= 499) {
                            showLongToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 1:// 支付宝异步返回成功
                    // Message 1 carries the payment result as a string for PayResult to parse;
                    // only status 9000 closes the screen, and every other status just shows a
                    // toast and keeps the order open for another try.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                        showLongToast(getString(R.string.payment_success));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {// 支付中,可能会支付失败，所以提示稍等
                        showLongToast(getString(R.string.payment_confirming));
                    } else if (TextUtils.equals(resultStatus, "6001")) {// 取消
                        showLongToast(getString(R.string.paymnet_canceled));
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showLongToast(getString(R.string.Please_install_alipay_client_first));
                    } else {//支付失败
                        showLongToast(getString(R.string.payment_failed));
                    }
                    break;
            }
        }
    };


    /**
     * 支付回调
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int result = intent.getIntExtra("type", 0);
            // Only a PAY_ACTION broadcast with type extra 1 closes the screen; a missing extra
            // reads as 0 and is ignored.
            if (action.equals("PAY_ACTION") && result == 1) {
                finish();
            }
        }
    };

    private void registerPayReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_ACTION");
        // From API 33 a runtime receiver must declare its export state, and RECEIVER_NOT_EXPORTED
        // keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate; leaving the receiver registered would leak
        // it together with this activity.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }
}
