/*
 * Tops up the prepaid wallet by an amount passed in as the "money" extra. The user picks Alipay or
 * WeChat on the page itself, the submit button creates a RECHARGE order on the server through
 * PaymentApi, and the handler passes the returned order data to PayManager for the chosen
 * provider. A 9000 payment result or a PAY_ACTION broadcast with type 1 both close the screen;
 * other results only show a toast. The description text opens WebViewActivity with type 10.
 */
package net.brarinex.easywalking.activity.wallet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.PayManager;
import net.brarinex.easywalking.view.ClickTextView;

import org.json.JSONObject;

public class BeforehandActivity extends MBaseActivity implements View.OnClickListener {

    private LinearLayout linBack;
    private TextView tvTitle;
    private TextView tvDes;
    private TextView tvMoney;
    private ImageView wxSelectImage;
    private ImageView aliSelectImage;
    private RelativeLayout rlAli;
    private RelativeLayout rlWx;
    private ClickTextView btnPay;
    /**
     * Here 1 means Alipay and 2 WeChat, the reverse of the numbering in BuyVipActivity. WeChat is
     * the default until a row is tapped.
     */
    private int payType = 2;
    /**
     * This is the raw string from the intent, shown and sent to the server unchanged; this class
     * does no parsing of it.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beforehand);

        // initView must run before the money extra is shown, because it assigns tvMoney.
        initView();
        registerPayReceiver();

        money = getIntent().getStringExtra("money");
        // For example, an extra of 10 is shown as ¥ 10.
        tvMoney.setText("¥ " + money);
    }

    private void initView() {
        linBack = (LinearLayout) findViewById(R.id.lin_ab_back);
        tvTitle = (TextView) findViewById(R.id.tv_ab_title);
        tvTitle.setText(getString(R.string.prepay_recharge));
        tvDes = (TextView) findViewById(R.id.tv_ab_des);
        tvMoney = (TextView) findViewById(R.id.tv_ab_money);
        aliSelectImage = (ImageView) findViewById(R.id.img_ar_zhi_select);
        wxSelectImage = (ImageView) findViewById(R.id.img_ar_wei_select);
        rlAli = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        rlWx = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        btnPay = (ClickTextView) findViewById(R.id.btn_ab_submit);

        linBack.setOnClickListener(this);
        rlAli.setOnClickListener(this);
        rlWx.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_ab_back:
                finish();
                break;
            case R.id.rel_ar_zhi:
                payType = 1;
                // The page's select icons are swapped together with payType, so the highlighted
                // row matches the provider used on submit.
                aliSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                wxSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.rel_ar_weixin:
                payType = 2;
                aliSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                wxSelectImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            case R.id.btn_ab_submit:
                // Alipay orders go through createPayOrder and WeChat orders through
                // createPayOrderAlt. Both reply on handler as 20028.
                if (payType == 1) {
                    // Besides the amount, both calls pass the RECHARGE order type, the recharge
                    // string as body and subject, and "3", with empty strings in the two remaining
                    // slots.
                    PaymentApi.createPayOrder(money, "RECHARGE", "", getString(R.string.recharge), getString(R.string.recharge), "3", "", handler);
                } else {
                    PaymentApi.createPayOrderAlt(money, "RECHARGE", "", getString(R.string.recharge), getString(R.string.recharge), "3", "", handler);
                }
                break;
            case R.id.tv_ab_des:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
        }
    }

    private String payOrderParams = "_input_charset=utf-8&body=充值&it_b_pay=25m&notify_url=http://pay.rideshare.example/alipay/pay/notify&out_trade_no=20180919134459774011-2c9047626482373c01651797497f0c4f-RECHARGE&partner=YOUR_PARTNER_ID&passback_params=Android&payment_type=1&seller_id=seller%40rideshare.example&service=mobile.securitypay.pay&sign=YOUR_SIGN&sign_type=RSA&subject=充值&total_fee=0.1";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.PAY_SUCCESS:
                    try {
                        String result = (String) msg.obj;
                        JSONObject data = new JSONObject(result);
                        // On code 200 the data field is the provider order payload. payType is
                        // read here, so the row selected when the reply arrives picks the
                        // provider.
                        if (data.getInt("code") == 200) {
                            if (payType == 1) {
                                PayManager.getInstance(BeforehandActivity.this).payWithAlipay(data.getString("data"), handler);
                            } else {
                                PayManager.getInstance(BeforehandActivity.this).payWithWeChat(data.getString("data"), handler);
                            }
                        } else {
                            showLongToast(data.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // What 1 carries a payment result string, and PayResult extracts resultStatus
                    // from it.
                    PayResult payResult = new PayResult(msg.obj.toString());

                    final String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showLongToast(getString(R.string.payment_success));
                        // A successful result just closes the screen, without querying the server
                        // again as BuyVipActivity does.
                        finish();
                    } else {
                        // “8000”代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showLongToast(getString(R.string.payment_confirming));

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showLongToast(getString(R.string.paymnet_canceled));
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            showLongToast(getString(R.string.Please_install_alipay_client_first));
                        } else {
                            showLongToast(getString(R.string.payment_failed));
                        }
                    }
                    break;
                // Any other what is ignored once the progress dialog has been dismissed.
                default:
                    break;
            }
        }

    };

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int type = intent.getIntExtra("type", 0);
            // A PAY_ACTION broadcast with type 1 ends the screen the same way a 9000 result does.
            // A missing type defaults to 0 and is ignored.
            if (action.equals("PAY_ACTION") && type == 1) {
                finish();
            }
        }
    };

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_ACTION");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // sent from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; both cleanup calls run before super.onDestroy.
        unregisterReceiver(payReceiver);
        removeHandlerCallbacks(handler);
        super.onDestroy();
    }

}
