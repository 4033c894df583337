/*
 * Prepaid top-up screen for the amount passed as the "money" string extra. It first asks the
 * server whether WeChat payment is offered. If so, the WeChat row appears and becomes the chosen
 * method, and the WeChat app and merchant ids are stored in Constant. Submitting places a recharge
 * order for the chosen method, and the order reply hands its data to PayUtils for Alipay or
 * WeChat. An Alipay result returns through the same handler, while a "PAY_ACTION" broadcast,
 * listened for from creation to destruction, closes the screen.
 */
package net.brarinex.easywalking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.http.NotPayOrderHttp;
import net.brarinex.easywalking.http.PayMentHttp;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.utils.PayUtils;

import org.json.JSONObject;

public class BeforehandActivity extends MBaseActivity implements View.OnClickListener {

    private RelativeLayout relWei;
    private ImageView imgZhi, imgWei;
    /**
     * 1 selects Alipay and 2 WeChat. Alipay is the default until the server enables WeChat or the
     * user picks a row.
     */
    private int payType = 1;
    private TextView tvMoney;
    private String money;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beforehand);
        initView();
        // Registered here and removed in onDestroy. The two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerRecive();
        money = getIntent().getStringExtra("money");
        tvMoney.setText("¥ " + money);
        showProgress("数据加载中");
        PayMentHttp.isShowWei(handler);
    }

    private void initView() {
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_ab_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_ab_title);
        tvTitle.setText("预付费充值");
        TextView tvDes = (TextView) findViewById(R.id.tv_ab_des);
        // The whole description, not just the agreement phrase, is clickable and opens
        // WebViewActivity with type 10.
        tvDes.setText(Html.fromHtml("点击去充值，即表示已阅读并同意<font color='#6B97D7'>充值协议<font>"));
        tvMoney = (TextView) findViewById(R.id.tv_ab_money);
        view = findViewById(R.id.view_ar_four);
        imgZhi = (ImageView) findViewById(R.id.img_ar_zhi_select);
        imgWei = (ImageView) findViewById(R.id.img_ar_wei_select);
        RelativeLayout relZhi = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        relWei = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        Button btnSubmit = (Button) findViewById(R.id.btn_ab_submit);

        linBack.setOnClickListener(this);
        relZhi.setOnClickListener(this);
        relWei.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_ab_back:
                finish();
                break;
            case R.id.rel_ar_weixin:   // 微信支付
                payType = 2;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            case R.id.rel_ar_zhi:  //  支付宝支付
                payType = 1;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.btn_ab_submit:
                if (payType == 1) {
                    // Both calls send the same recharge arguments and differ only in provider; the
                    // handler treats code 20028 as the order reply.
                    NotPayOrderHttp.zhifuPay(money, "RECHARGE", "", "充值","充值", "3","", handler);
                } else {
                    NotPayOrderHttp.weiPay(money, "RECHARGE", "", "充值","充值", "3","", handler);
                }
                break;
            case R.id.tv_ab_des:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearTask();
            switch (msg.what) {
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
                case 20028:  // 下单结果
                    try {
                        String str = (String) msg.obj;
                        JSONObject json = new JSONObject(str);
                        if (json.getInt("code") == 200) {
                            // payType is read when the reply arrives, so the SDK chosen follows
                            // the selection at that moment, not at submit time.
                            if (payType == 1) {    //  支付方式
                                PayUtils.getInstance(BeforehandActivity.this).alippay(json.getString("data"), handler);
                            } else {
                                PayUtils.getInstance(BeforehandActivity.this).weipay(json.getString("data"), handler);
                            }
                        } else {
                            showToastView(json.getString("msg"));//提示
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 1:
                    // Code 1 is treated as the Alipay result; PayResult parses its string and only
                    // resultStatus is used.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastView("支付成功");
                        // Only a 9000 status closes the screen. Pending, cancelled and failed
                        // results keep it open for another try.
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToastView("支付结果确认中");

                        } else if (TextUtils.equals(resultStatus,"6001")){ //用户取消交易结果
                            showToastView("支付取消");

                        } else {
                            // 其他值判断为支付失败
                            showToastView("支付失败");
                        }
                    }
                    break;
                case 20035:
                    Wechat wechat = (Wechat) msg.obj;
                    if (wechat != null) {
                        if (wechat.isSussess()) {
                            // When the flag is off or the reply fails, the WeChat row and divider
                            // stay as the layout sets them, and payType is unchanged.
                            if (wechat.getData().isFlag()) {
                                relWei.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                // Only the Alipay mark is cleared here; the WeChat mark keeps
                                // whatever image the layout gives it.
                                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                                payType = 2;
                                // These are shared static fields in Constant, visible to every
                                // other class that reads them.
                                Constant.APP_ID = wechat.getData().getAppId();
                                Constant.MCH_ID = wechat.getData().getPartner();
                            }
                        }
                    }
                    break;

            }
        }
    };

    private void registerRecive() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PAY_ACTION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any PAY_ACTION broadcast closes the screen; no result carried by the intent is
            // checked here.
            if (intent.getAction().equals("PAY_ACTION")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
