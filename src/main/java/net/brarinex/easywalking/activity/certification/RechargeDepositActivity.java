/*
 * Handles the deposit payment screen through a chain of asynchronous replies to paymentHandler.
 * onCreate registers the PAY_ACTION receiver, shows progress and asks RechargeApi whether recharge
 * is allowed. That reply sets price and triggers the WeChat configuration request, whose reply
 * enables the WeChat row and dismisses progress. Submit creates an order through the Alipay or
 * WeChat API chosen by the shared payType field. The PAY_SUCCESS reply then hands the returned
 * data to PayManager, and the Alipay outcome comes back as message 1. A PAY_ACTION broadcast, or
 * an Alipay status of 9000, closes the screen.
 */
package net.brarinex.easywalking.activity.certification;

import android.annotation.TargetApi;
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
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.PayMentHttp;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.api.RechargeApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.been.IsRecharge;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.PayManager;
import net.brarinex.easywalking.view.ClickTextView;

import org.json.JSONObject;

/**
 * 充值押金
 */
public class RechargeDepositActivity extends MBaseActivity implements View.OnClickListener {

    private RelativeLayout weixinLayout;
    private View dividerView;
    private TextView depositText;
    private ImageView zhiSelectIcon, weixinSelectIcon;
    /**
     * Starts as Alipay. It changes when a payment row is tapped, or switches to 2 when the server
     * reports WeChat as enabled.
     */
    private int payType = 1;//1:支付宝支付 2:微信付

    /**
     * Stays 0.0 until the recharge check reply arrives, and is sent as text with each order
     * request.
     */
    private double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);
        initViews();
        registerPayReceiver();
        // This progress dialog stays up across two requests. It is dismissed on a null or rejected
        // check reply, in the WeChat configuration reply, or on a request error.
        showProgress(getString(R.string.data_loading));
        RechargeApi.checkRecharge(paymentHandler);
    }

    private void initViews() {
        dividerView = findViewById(R.id.view_ar_four);
        depositText = (TextView) findViewById(R.id.tv_ar_deposit);
        RelativeLayout zhifbLayout = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        weixinLayout = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        ClickTextView payText = (ClickTextView) findViewById(R.id.btn_ad_submit);
        LinearLayout backlin = (LinearLayout) findViewById(R.id.lin_ar_back);
        zhiSelectIcon = (ImageView) findViewById(R.id.img_ar_zhi_select);
        weixinSelectIcon = (ImageView) findViewById(R.id.img_ar_wei_select);
        TextView protocolText = (TextView) findViewById(R.id.tv_recharge_protocol);

        zhifbLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        payText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        backlin.setOnClickListener(this);
    }

    /**
     * 注册支付回调广播
     */
    private void registerPayReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("PAY_ACTION");
        // From API 33 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, iFilter);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //支付宝
            case R.id.rel_ar_zhi:
                payType = 1;
                // The two icons are always set opposite to each other, so only the chosen method
                // shows as selected.
                zhiSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                weixinSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            //微信
            case R.id.rel_ar_weixin:
                payType = 2;
                zhiSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                weixinSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            //返回
            case R.id.lin_ar_back:
                finish();
                break;
            //充值协议
            case R.id.tv_recharge_protocol:
                Intent wIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                wIntent.putExtra("type", 5);
                startActivity(wIntent);
                break;
            //支付
            case R.id.btn_ad_submit:
                // Dismissed later in the PAY_SUCCESS or REQUST_ERROR branch of paymentHandler.
                showProgress(getString(R.string.in_payment));
                if (payType == 1) {
                    // Both order calls take the same arguments; String.valueOf turns a price of
                    // 99.0 into "99.0". The deposit string is used for two descriptive fields.
                    PaymentApi.createPayOrder(String.valueOf(price),
                            "DEPOSIT", "", getString(R.string.pay_deposit),
                            getString(R.string.pay_deposit), null, null, paymentHandler);
                } else {
                    PaymentApi.createPayOrderAlt(String.valueOf(price), "DEPOSIT", "",
                            getString(R.string.pay_deposit),
                            getString(R.string.pay_deposit), null, null, paymentHandler);
                }
                break;
        }
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A PAY_ACTION broadcast closes the screen with no toast. The Alipay result reaches
            // paymentHandler instead.
            if (action.equals("PAY_ACTION")) {
                RechargeDepositActivity.this.finish();
            }
        }
    };
    /**
     * Created with no Looper argument on the main thread, so every branch runs on the UI thread
     * and can touch views directly.
     */
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.GET_PRICE_SUCCESS://是否可以支付
                    IsRecharge isRecharge = (IsRecharge) msg.obj;
                    // A null reply only removes the progress, which leaves the price text unset.
                    if (isRecharge == null) {
                        dismissProgress();
                        return;
                    }

                    // Code 202 is handled the same as success: the price is shown with the
                    // currency string appended, for example 0.01 followed by that string. The
                    // progress stays up because the WeChat configuration request starts here.
                    if (isRecharge.isSussess() || isRecharge.getCode() == 202) {
                        price = isRecharge.getData().getPrice();
                        depositText.setText(price + getString(R.string.primary));
                        PayMentHttp.isShowWei(paymentHandler);
                    } else {
                        dismissProgress();
                        showShortToast(isRecharge.getMsg());
                    }

                    break;
                case 1://支付宝回调
                    // The status is compared as a string. Only 9000 closes the screen; every other
                    // status shows a toast and leaves the screen open so the user can pay again.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast(getString(R.string.payment_success));
                        RechargeDepositActivity.this.finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showShortToast(getString(R.string.payment_confirming));
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showShortToast(getString(R.string.paymnet_canceled));
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            showShortToast(getString(R.string.Please_install_alipay_client_first));
                        } else {
                            showShortToast(getString(R.string.payment_failed));
                        }
                    }

                    break;
                case HandlerConstant.IS_SHOW_WEI://微信支付配置
                    // Dismissed before any checks. A null, failed or disabled WeChat reply leaves
                    // the layout as it is and keeps the current payType.
                    dismissProgress();
                    Wechat wechat = (Wechat) msg.obj;
                    if (wechat != null && wechat.isSussess()) {
                        //微信支付开启的
                        if (wechat.getData().isFlag()) {
                            weixinLayout.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                            // When WeChat is enabled it becomes the default method. Its appId and
                            // partner are stored in static AppConfig fields, which outlive this
                            // activity.
                            zhiSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                            payType = 2;
                            AppConfig.appId = wechat.getData().getAppId();
                            AppConfig.partner = wechat.getData().getPartner();
                        }
                    }
                    break;
                case HandlerConstant.PAY_SUCCESS://获取预支付码
                    // Parsing errors such as malformed JSON or a missing "code", "data" or "msg"
                    // key are caught and only printed. The progress has already been dismissed, so
                    // it does not remain on screen.
                    try {
                        dismissProgress();
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // payType is read when the reply arrives, and its value at that point
                            // decides which payment SDK receives the order data.
                            if (payType == 1) {
                                PayManager.getInstance(RechargeDepositActivity.this).payWithAlipay(jsonObject.getString("data"), paymentHandler);
                            } else {
                                PayManager.getInstance(RechargeDepositActivity.this).payWithWeChat(jsonObject.getString("data"), paymentHandler);
                            }
                        } else {
                            showShortToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                    break;
                // Shared by every request on this screen, so any failure both clears the progress
                // and shows the network error toast.
                case HandlerConstant.REQUST_ERROR://网络请求错误
                    dismissProgress();
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerPayReceiver in onCreate, so the receiver is registered only while the
        // activity exists.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }
}
