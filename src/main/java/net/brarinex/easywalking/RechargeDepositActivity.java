/*
 * Fetches the deposit amount, lets the user pay it with Alipay or WeChat Pay, and closes when
 * payment ends. onCreate starts IsRechargeHttp.getPrice. Its reply, message 20012, shows the price
 * and then asks PayMentHttp.isShowWei whether to offer WeChat; that reply, 20035, may reveal the
 * option and make it the default. Submitting sends the stored deposit to NotPayOrderHttp, and the
 * 20028 reply hands the order data to PayUtils for the chosen method. All replies arrive on the
 * one handler, which switches on msg.what, and a PAY_ACTION broadcast or a result of 9000 under
 * what 1 finishes the activity.
 */
package net.brarinex.easywalking;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.IsRecharge;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.http.IsRechargeHttp;
import net.brarinex.easywalking.http.NotPayOrderHttp;
import net.brarinex.easywalking.http.PayMentHttp;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.utils.PayUtils;

import org.json.JSONObject;

/**
 * RechargeDepositActivity:缴纳保证金
 */
public class RechargeDepositActivity extends MBaseActivity implements View.OnClickListener{
    private TextView tvDeposit;
    private ImageView imgZhi,imgWei;
    private RelativeLayout relWei;
    /**
     * Starts at 1 and is changed by the two payment rows and by message 20035. Message 20028 reads
     * it again to pick alipay or weipay, so the method used is whatever is selected when the reply
     * arrives.
     */
    private int payType = 1;// 1 支付宝 2 微信支付
    private double rechargeMoney;//充值金额
    /**
     * Stays 0.0 until message 20012 succeeds. Submit sends it through String.valueOf, so a price
     * of 99 goes out as "99.0".
     */
    private double deposit;//保证金
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);
        mContext = this;
        init();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerRecive();
        // On failure, clearTask in message 20012 closes this dialog. A successful 20012 chains
        // straight into the WeChat check, so the dialog then stays open until 20035 or 10000
        // arrives.
        showProgress("数据加载中~");
        IsRechargeHttp.getPrice(handler);
    }

    private void init() {
        view = findViewById(R.id.view_ar_four);
        tvDeposit = (TextView) findViewById(R.id.tv_ar_deposit);//保证金
        RelativeLayout relZhi = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        relWei = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        Button btnSubmit = (Button) findViewById(R.id.btn_ad_submit);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_ar_back);

        imgZhi = (ImageView) findViewById(R.id.img_ar_zhi_select);
        imgWei = (ImageView) findViewById(R.id.img_ar_wei_select);
        TextView tvDes = (TextView) findViewById(R.id.tv_ar_protocol);
        // Html.fromHtml renders the font tag so only the agreement title is tinted, while the
        // whole TextView is the click target that opens it.
        tvDes.setText(Html.fromHtml("充值即表示同意"
                + "<font color='#00AD66'>《充值协议》</font>"));

        relZhi.setOnClickListener(this);
        relWei.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        linBack.setOnClickListener(this);
    }

    /**
     * 注册支付完成广播
     */
    private void registerRecive() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PAY_ACTION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_ar_zhi:// 支付宝
                payType = 1;
                imgZhi.setImageDrawable(getResources().getDrawable(
                        R.mipmap.select_yes));
                imgWei.setImageDrawable(getResources().getDrawable(
                        R.mipmap.select_no));
                break;
            case R.id.rel_ar_weixin:// 微信
                payType = 2;
                imgZhi.setImageDrawable(getResources().getDrawable(
                        R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(
                        R.mipmap.select_yes));
                break;
            case R.id.btn_ad_submit:
                // Both branches send the same fixed order fields with type DEPOSIT and an empty
                // third argument; only the endpoint differs. The reply comes back as message
                // 20028, where clearTask closes this dialog.
                showProgress("支付中");
                if (payType == 1) {
                    NotPayOrderHttp.zhifuPay(String.valueOf(deposit), "DEPOSIT", "", "缴纳保证金", "缴纳保证金", handler);
                } else {
                    NotPayOrderHttp.weiPay(String.valueOf(deposit), "DEPOSIT", "", "缴纳保证金", "缴纳保证金", handler);
                }
                break;
            case R.id.tv_ar_protocol://充值协议
                Intent intent = new Intent(getApplicationContext(),
                        WebViewActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.lin_ar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only PAY_ACTION, so this check passes for every delivery through
            // it, and the screen closes whatever extras the broadcast carries.
            if (intent.getAction().equals("PAY_ACTION")) {
                RechargeDepositActivity.this.finish();
            }
        }
    };
    /**
     * Created with the no-argument constructor during activity construction on the main thread, so
     * it delivers on the UI looper and can touch views directly. Every HTTP and payment helper
     * here is given this same instance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20012:
                    IsRecharge isRecharge = (IsRecharge) msg.obj;

                    if (isRecharge != null) {
                        if (isRecharge.isSussess()) {
                            // Only a successful reply sets deposit and chains the WeChat check,
                            // whose reply 20035 then closes the progress dialog.
                            deposit = isRecharge.getData().getPrice();
                            tvDeposit.setText(deposit + "元");
                            // 判定是否调起微信支付
                            PayMentHttp.isShowWei(handler);
                        } else {
                            clearTask();
                            showToastView(isRecharge.getMsg());
                        }
                    }
                    break;
                case 20028:// 支付请求响应
                    try {
                        clearTask();
                        String json = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        // Code 200 launches the matching SDK call with the server's data string.
                        // Codes 300 to 499 show the server message, and any other code, such as
                        // 500, ends with only the dialog closed. JSON errors are caught and
                        // printed.
                        if (code == 200) {
                            if (payType == 1) {
                                PayUtils.getInstance(RechargeDepositActivity.this)
                                        .alippay(jsonObject.getString("data"),
                                                handler);
                            } else {
                                PayUtils.getInstance(RechargeDepositActivity.this)
                                        .weipay(jsonObject.getString("data"),
                                                handler);
                            }
                        } else if (code >= 300 && code <= 499) {// 请求错误
                            showToastView(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20035:
                    clearTask();
                    Wechat wechat = (Wechat) msg.obj;
                    if (wechat != null && wechat.isSussess()) {
                        // When the server allows WeChat, its row and divider are shown and it
                        // becomes the selected method. The returned app and merchant ids are
                        // written into Constant's static fields, where every later reader sees
                        // them.
                        if (wechat.getData().isFlag()) {// 调起微信支付
                            relWei.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                            payType = 2;
                            Constant.APP_ID = wechat.getData().getAppId();
                            Constant.MCH_ID = wechat.getData().getPartner();
                        }
                    }
                    break;
                case 1:
                    // msg.obj is turned into a string and parsed by PayResult. Only resultStatus
                    // decides which toast appears, and only 9000 closes the screen.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastView("支付成功");
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToastView("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToastView("支付取消");
                        } else {
                            // 其他值判断为支付失败
                            showToastView("支付失败");
                        }
                    }
                    break;
                case 10000:
                    // The shared network-failure reply closes whichever progress dialog is open.
                    clearTask();
                    showToastView(getString(R.string.http_error));
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
