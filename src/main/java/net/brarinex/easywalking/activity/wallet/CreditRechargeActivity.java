/*
 * Lets the user pay for credit. On creation it registers a pay broadcast receiver and requests the
 * recharge amount, which arrives on payHandler and fills payAmount and the money label. Submitting
 * sends payAmount to one of two PaymentApi order calls chosen by payType. The same handler takes
 * the order reply, passes its data string to the matching PayManager method, and then receives the
 * pay result as what 1. A success status in that result, or a PAY_ACTION broadcast with type 1,
 * opens CreditWebViewActivity and closes this screen.
 */
package net.brarinex.easywalking.activity.wallet;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CreditApi;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.CreditWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.been.CreditRechargeBean;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.PayManager;

import org.json.JSONObject;

public class CreditRechargeActivity extends MBaseActivity implements View.OnClickListener {
    /**
     * Selects the payment path: 1 routes through createPayOrder and payWithAlipay, any other value
     * through createPayOrderAlt and payWithWeChat. It starts at 2, so the second path is used
     * until the user taps rel_ar_zhi.
     */
    private int payType = 2;
    private ImageView alipaySelectIcon;
    private ImageView wechatSelectIcon;
    /**
     * Sent unchanged with every order request; nothing in this class reassigns it, and the same
     * holds for orderNo below.
     */
    private String extraParam = "";
    private TextView moneyView;
    private String orderNo = "";
    /**
     * Formatted amount shown in moneyView; payAmount, not this text, is what the order request
     * carries.
     */
    private String amountText;
    /**
     * The server amount in yuan as text, such as "99.0". It is set only when the 10015 response
     * succeeds, and it is the value sent when the order is created.
     */
    private String payAmount;
    /**
     * Shared by the terms link and openCreditWebView. Because one instance is reused, an extra
     * added by one use, such as type 16, stays on it until overwritten; openCreditWebView replaces
     * type with 1.
     */
    Intent jumpIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_credit_recharge);
        initViews();
        // Registered before any request is sent, so a PAY_ACTION broadcast during payment reaches
        // this screen; onDestroy unregisters it.
        registerPayReceiver();
        showProgress(getString(R.string.loading));
        // The progress dialog shown above is hidden by payHandler when the reply arrives, since
        // every handled message dismisses it first.
        loadCreditRecharge();
    }

    private void initViews() {
        TextView headView = (TextView) this.findViewById(R.id.tv_head);
        headView.setText(getString(R.string.recharge));
        LinearLayout backView = (LinearLayout) this.findViewById(R.id.lin_back);
        alipaySelectIcon = (ImageView) this.findViewById(R.id.img_ar_zhi_select);
        wechatSelectIcon = (ImageView) this.findViewById(R.id.img_ar_wei_select);
        RelativeLayout alipaySelectLayout = (RelativeLayout) this.findViewById(R.id.rel_ar_zhi);
        RelativeLayout wechatSelectLayout = (RelativeLayout) this.findViewById(R.id.rel_ar_weixin);
        Button submitButton = (Button) this.findViewById(R.id.btn_art_submit);
        moneyView = (TextView) this.findViewById(R.id.tv_money);
        findViewById(R.id.tv_credit_money_arrangement).setOnClickListener(this);

        backView.setOnClickListener(this);
        alipaySelectLayout.setOnClickListener(this);
        wechatSelectLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.rel_ar_zhi:
                payType = 1;
                alipaySelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                wechatSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.rel_ar_weixin:
                payType = 2;
                alipaySelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                wechatSelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            case R.id.btn_art_submit:
                // payAmount is still null while the amount load has not answered or has failed, so
                // a tap retries the load instead of creating an order with no amount.
                if (payAmount == null) {
                    showProgress(getString(R.string.loading));
                    loadCreditRecharge();
                    break;
                }
                showProgress(getString(R.string.recharging));
                // payType is read again when the order reply arrives, so the same value chooses
                // both the order call here and the PayManager call in the PAY_SUCCESS case.
                if (payType == 1) {
                    PaymentApi.createPayOrder(String.valueOf(payAmount), "CREDIT", "", getString(R.string.recharge),
                            getString(R.string.recharge), orderNo, extraParam, payHandler);
                } else {
                    PaymentApi.createPayOrderAlt(String.valueOf(payAmount), "CREDIT", "", getString(R.string.recharge),
                            getString(R.string.recharge), orderNo, extraParam, payHandler);
                }
                break;
            case R.id.tv_credit_money_arrangement:
                // WebViewActivity receives type 16 through the shared jumpIntent, which keeps that
                // extra for later uses.
                jumpIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                jumpIntent.putExtra("type", 16);
                startActivity(jumpIntent);
                break;
        }
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_ACTION");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits PAY_ACTION to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.payReceiver, filter);
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int i = intent.getIntExtra("type", 0);
            // The filter only delivers PAY_ACTION, so action is non-null here; a broadcast with no
            // type extra reads as 0 and is ignored.
            if ((action.equals("PAY_ACTION")) && (i == 1)) {
                openCreditWebView();
                finish();
            }
        }
    };

    private void openCreditWebView() {
        // jumpIntent is still null if the terms link was never tapped; otherwise it is reused with
        // its earlier extras and only the class and type are reset.
        if (jumpIntent == null) {
            jumpIntent = new Intent();
        }
        jumpIntent.setClass(getApplicationContext(), CreditWebViewActivity.class);
        jumpIntent.putExtra("type", 1);
        startActivity(jumpIntent);
    }

    private void loadCreditRecharge() {
        // The result is delivered to payHandler, whose 10015 case reads msg.obj as a
        // CreditRechargeBean.
        CreditApi.fetchCreditRecharge(payHandler);
    }

    /**
     * Handles replies from CreditApi, PaymentApi and PayManager alike, told apart only by
     * msg.what; each message first hides the progress dialog.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                // credit recharge amount loaded
                case 10015:
                    CreditRechargeBean creditRechargeBean = (CreditRechargeBean) msg.obj;
                    // A null bean is ignored silently, leaving payAmount as it was, so on a first
                    // load the next submit retries the load.
                    if (creditRechargeBean != null) {
                        if (creditRechargeBean.isSussess()) {
                            // The amount is in hundredths. For example, 9900 displays as
                            // formatAmount(99.0), and payAmount is "99.0".
                            amountText = AppUtils.formatAmount(creditRechargeBean.getData().getPayCreditAmount() / 100.0) + "";
                            // Plain double-to-string concatenation with no formatting: 150
                            // hundredths gives 1.5 and the text "1.5", and 1 gives 0.01 and
                            // "0.01".
                            payAmount = creditRechargeBean.getData().getPayCreditAmount() / 100.0 + "";
                            moneyView.setText(amountText + getString(R.string.yuan));
                        } else {
                            dismissProgress();
                            // On failure payAmount keeps its previous value, which is null on the
                            // first load, and the server message is shown.
                            showLongToast(creditRechargeBean.getMsg());
                        }
                    }
                    break;
                // pay order created
                case HandlerConstant.PAY_SUCCESS:
                    try {
                        // msg.obj is the raw JSON text of the order reply; a parse error or a
                        // missing code, data or msg key is caught below and only logged.
                        String result = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(result);
                        int resultCode = jsonObject.getInt("code");
                        // For 200 the data string goes to the PayManager method matching payType,
                        // with payHandler passed along for the result.
                        if (resultCode == 200) {
                            if (payType == 1) {
                                PayManager.getInstance(CreditRechargeActivity.this).payWithAlipay(
                                        jsonObject.getString("data"), payHandler);
                            } else {
                                PayManager.getInstance(CreditRechargeActivity.this).payWithWeChat(
                                        jsonObject.getString("data"), payHandler);
                            }
                        } else if (resultCode >= 300 && resultCode <= 499) {
                            showLongToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // network error
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                // Alipay SDK pay result
                case 1:
                    // Only status 9000 leaves the screen; every other status keeps it open, so the
                    // user can submit again with the same payAmount.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showLongToast(getString(R.string.payment_success));
                        finish();
                        openCreditWebView();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showLongToast(getString(R.string.payment_confirming));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        showLongToast(getString(R.string.paymnet_canceled));
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showLongToast(getString(R.string.Please_install_alipay_client_first));
                    } else {
                        showLongToast(getString(R.string.payment_failed));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerPayReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
