/*
 * Sells the yearly VIP card. It shows the template price from the VipInfo extra, lets the user
 * pick a payment method in a popup, creates a payment on the server, and hands the returned order
 * data to PayManager; once payment is confirmed it fetches fresh VIP info and opens
 * BuySuccessActivity. One Handler receives every stage (the order reply, the payment result string
 * and the VIP info reply), and each is told apart by msg.what. payType is shared by the popup,
 * startPay and the handler. A PAY_ACTION broadcast with type 1 is a second route into the same
 * status refresh.
 */
package net.brarinex.easywalking.activity.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.PayManager;

import org.json.JSONObject;

public class BuyVipActivity extends MBaseActivity implements View.OnClickListener {

    private VipInfo vipInfo;
    /**
     * 1 selects the weixin row and WeChat payment, 2 the zhi row and Alipay. It starts at 1, so
     * WeChat is used if the user never taps a row.
     */
    private int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        initView();
        registerPayReceiver();
    }

    private void initView() {
        // The screen needs this extra: getData() is called on it without a null check here and in
        // startPay.
        vipInfo = (VipInfo) getIntent().getSerializableExtra("VipInfo");
        TextView tvHead = (TextView) findViewById(R.id.tv_head);
        tvHead.setText("购买年VIP会员卡");

        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        tvMoney.setText(vipInfo.getData().getTemplateMoney() + "元");

        findViewById(R.id.img_buy).setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_buy:
                showPayDialog();
                break;
            case R.id.lin_back:
                finish();
                break;
            // tv_pay lives in the popup layout but is routed here because showPayDialog registers
            // this activity as its listener. popupWindow is inherited from MBaseActivity.
            case R.id.tv_pay:
                popupWindow.dismiss();
                startPay();
                break;
            default:
                break;
        }
    }

    /**
     * 支付对话框
     */
    private void showPayDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
        showPopupWindow(0, 0, dialogView);
        // The select icons belong to this popup instance only. Each row tap sets payType and swaps
        // which icon shows select_yes.
        final ImageView wxSelectImage = (ImageView) dialogView.findViewById(R.id.img_wei_select);
        final ImageView aliSelectImage = (ImageView) dialogView.findViewById(R.id.img_zhi_select);
        dialogView.findViewById(R.id.tv_pay).setOnClickListener(this);
        dialogView.findViewById(R.id.rel_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                aliSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                wxSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
            }
        });
        dialogView.findViewById(R.id.rel_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                aliSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                wxSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
            }
        });
    }

    private void startPay() {
        showProgress(getString(R.string.recharging));
        // The amount sent is the template price shown on screen. The reply arrives on handler as
        // 20100.
        BikeApi.createPayment(payType, "购买VIP年卡", "购买VIP年卡", String.valueOf(vipInfo.getData().getTemplateMoney()), handler);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message closes the progress dialog, whether startPay, refreshPayStatus or
            // neither opened it.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case 20100:
                    try {
                        String result = (String) msg.obj;
                        JSONObject data = new JSONObject(result);
                        // A 200 code means the data field holds the order payload for the chosen
                        // provider. The same handler is passed on so the provider's outcome comes
                        // back here, and payType is read at reply time to pick the provider.
                        if (data.getInt("code") == 200) {
                            if (payType == 1) {
                                PayManager.getInstance(BuyVipActivity.this).payWithWeChat(data.getString("data"), handler);
                            } else {
                                PayManager.getInstance(BuyVipActivity.this).payWithAlipay(data.getString("data"), handler);
                            }
                        } else {
                            showLongToast(data.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // What 1 carries a payment result string that PayResult parses. Only status
                    // 9000 leads on to refreshPayStatus; every other status ends with a toast.
                    PayResult payResult = new PayResult(msg.obj.toString());

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showLongToast(getString(R.string.payment_success));
                        refreshPayStatus();
                    } else {
                        // “8000”代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showLongToast(getString(R.string.payment_confirming));

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showLongToast(getString(R.string.paymnet_canceled));
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            showLongToast(getString(R.string.Please_install_alipay_client_first));
                        } else {
                            // 其他值就可以判断为支付失败
                            showLongToast(getString(R.string.payment_failed));
                        }
                    }
                    break;
                case 20099:
                    VipInfo info = (VipInfo) msg.obj;
                    if (info != null) {
                        // Only a successful VipInfo reply opens the success screen, passing the
                        // new info as its extra and finishing this one. An unsuccessful or null
                        // reply leaves the user here.
                        if (info.isSussess()) {
                            Intent i = new Intent(context, BuySuccessActivity.class);
                            i.putExtra("VipInfo", info);
                            startActivity(i);
                            finish();
                        }
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run after the callback; the plain Handler
            // built here does nothing there.
            return false;
        }
    });

    private void refreshPayStatus() {
        showProgress(getString(R.string.loading));
        // Queries VIP info 2000 ms later on the main thread. The answer comes back to handler as
        // 20099, which also dismisses the progress shown above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BikeApi.getVipInfo(handler);
            }
        }, 2000);
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int type = intent.getIntExtra("type", 0);
            // Any type other than 1 is ignored, including a missing extra, which defaults to 0.
            if (action.equals("PAY_ACTION") && type == 1) {
                refreshPayStatus();
            }
        }
    };

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_ACTION");
        // From Android 13 a dynamically registered receiver must declare export.
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach payReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
