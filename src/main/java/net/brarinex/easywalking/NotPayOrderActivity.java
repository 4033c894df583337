/*
 * Shows the user's unpaid order and lets them settle it from their balance, by Alipay or by
 * WeChat. onCreate starts the order query, and its reply fills in the order number, times and
 * debt. That reply then asks whether WeChat should be offered, and the answer may call selectPay
 * to pick a default method by comparing the cached balance with the debt. Submit sends a request
 * chosen by payType; the reply either completes a balance payment or hands the returned data to
 * PayUtils, whose Alipay outcome comes back to the same handler. payType, notMoney and
 * accountOrderNo carry state between these steps, and a "PAY_ACTION" broadcast closes the screen
 * at any point.
 */
package net.brarinex.easywalking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.NotPay;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.http.NotPayOrderHttp;
import net.brarinex.easywalking.http.PayMentHttp;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.utils.PayUtils;

import org.json.JSONObject;

public class NotPayOrderActivity extends MBaseActivity implements View.OnClickListener {


    private ImageView imgZhi;
    private ImageView imgWei;
    private ImageView imgYue;
    private ImageView imgYueIcon;
    private RelativeLayout relWei;
    private RelativeLayout relYue;
    private RelativeLayout relZhi;
    private View view;
    private LinearLayout linNo;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvMoney;
    private TextView tvOrderno;
    private ScrollView sc;
    private TextView tvBalance;

    /**
     * Set from the order query reply and sent with every payment request; it is null until that
     * reply arrives.
     */
    private String accountOrderNo;
    /**
     * The server debt divided by 100, so it compares directly with the cached balance, which is
     * also divided by 100 when loaded.
     */
    private double notMoney;
    /**
     * 0 is balance, 1 is Alipay and 2 is WeChat, as the submit branches show. The payment reply
     * branches on it again, so it must not change between submit and reply.
     */
    private int payType = 0;
    private Double balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notpayorder);
        mContext = this;
        initView();
        // Registered before the query starts and unregistered in onDestroy, so a PAY_ACTION
        // broadcast can close the screen during any later step.
        registerRecive();
        showProgress("未支付订单查询中");
        // The progress dialog stays up through the follow-up WeChat check and is cleared only in
        // the 20027 failure branch, the 20035 branch or the 10000 branch.
        NotPayOrderHttp.getNotPay(handler);
    }

    private void initView() {
        view = findViewById(R.id.view_ar_five);
        relWei = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        relYue = (RelativeLayout) findViewById(R.id.rel_ar_yue);
        relZhi = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        linNo = (LinearLayout) findViewById(R.id.rel_an_no);
        tvStartTime = (TextView) findViewById(R.id.tv_an_startTime);
        tvEndTime = (TextView) findViewById(R.id.tv_an_endTime);
        tvMoney = (TextView) findViewById(R.id.tv_an_money);
        tvOrderno = (TextView) findViewById(R.id.tv_an_orderno);
        sc = (ScrollView) findViewById(R.id.sc_an);
        imgYue = (ImageView) findViewById(R.id.img_an_yue_select);
        imgZhi = (ImageView) findViewById(R.id.img_ar_zhi_select);
        imgWei = (ImageView) findViewById(R.id.img_ar_wei_select);
        imgYueIcon = (ImageView) findViewById(R.id.img_ar_yue);
        tvBalance = (TextView) findViewById(R.id.tv_an_balance);
        relWei.setOnClickListener(this);
        relYue.setOnClickListener(this);
        relZhi.setOnClickListener(this);
        Button button_submit = (Button) findViewById(R.id.btn_an_submit);
        button_submit.setOnClickListener(this);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_an_back);
        linBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each of the three option rows sets payType and moves the tick image to itself; submit
        // uses whatever payType holds at that moment.
        switch (v.getId()) {
            case R.id.rel_ar_weixin:
                payType = 2;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgYue.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.rel_ar_zhi:
                payType = 1;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgYue.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.lin_an_back:
                finish();
                break;
            case R.id.rel_ar_yue:
                payType = 0;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgYue.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            case R.id.btn_an_submit:
                showProgress("支付中...");
                // The amount is sent as its decimal string, e.g. a debt of 1250 gives notMoney
                // 12.5 and sends "12.5".
                if (payType == 0) //余额支付
                {
                    NotPayOrderHttp.balancePay(String.valueOf(notMoney), "RECHARGE", accountOrderNo, "订单支付", "订单支付", handler);
                } else if (payType == 1)//支付宝支付
                {
                    NotPayOrderHttp.zhifuPay(String.valueOf(notMoney), "RECHARGE", accountOrderNo, "订单支付", "订单支付", "0", "", handler);
                } else //微信支付
                {
                    NotPayOrderHttp.weiPay(String.valueOf(notMoney), "RECHARGE", accountOrderNo, "订单支付", "订单支付", "0", "", handler);
                }
                break;
        }
    }

    private void registerRecive() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PAY_ACTION");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Created on the main thread, so every reply below runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20027://未支付订单查询结果
                    NotPay notPay = (NotPay) msg.obj;
                    if (notPay != null) {
                        if (notPay.isSussess()) {
                            sc.setVisibility(View.VISIBLE);
                            accountOrderNo = notPay.getData().getAccountOrderNo();
                            tvOrderno.setText("订单编号：" + accountOrderNo);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Orders with no cycling record show reservation times and the others
                            // show ride times; both are epoch milliseconds formatted as local date
                            // and time.
                            if (TextUtils.isEmpty(notPay.getData().getCyclingDataId())) {
                                tvStartTime.setText("开始时间：" + sdf.format(new Date(notPay.getData().getReserveDate())));
                                tvEndTime.setText("结束时间：" + sdf.format(new Date(notPay.getData().getReserveEndDate())));
                            } else {
                                tvStartTime.setText("开始时间：" + sdf.format(new Date(notPay.getData().getCyclingStartDate())));
                                tvEndTime.setText("结束时间：" + sdf.format(new Date(notPay.getData().getCyclingEndDate())));
                            }
                            // The server debt divided by 100, e.g. 350 becomes 3.5; this figure is
                            // both shown and sent on submit.
                            notMoney = notPay.getData().getDebt() / 100.0;
                            tvMoney.setText(String.valueOf(notMoney));
                            // selectPay runs from this request's reply, after notMoney above is
                            // set, so its balance comparison uses this order's debt.
                            PayMentHttp.isShowWei(handler);

                        } else {
                            // A reply that is not successful counts as no unpaid order and shows
                            // the empty panel instead of the scroll view.
                            clearTask();
                            linNo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 20028://支付请求结果
                    try {
                        // Cleared first so the dialog closes even if the reply fails to parse and
                        // the catch below runs.
                        clearTask();
                        String data = (String) msg.obj;
                        JSONObject json = new JSONObject(data);
                        int code = json.getInt("code");
                        // Only 200 goes on to payment; codes 300 to 499 show the server's msg, and
                        // any other code shows nothing.
                        if (code == 200) {
                            if (payType == 0) {
                                showToastView("结算完成！");
                                setClass(getApplicationContext(), MainActivity.class);
                                if (MyApplication.userBean != null) {
                                    // Deducted locally so screens reading the cached user see the
                                    // new balance, e.g. 20.0 minus 12.5 leaves 7.5.
                                    MyApplication.userBean.setBalance(MyApplication.userBean.getBalance() - notMoney);
                                }
                                finish();
                            } else if (payType == 1) {
                                // The returned data string goes to PayUtils with this handler, and
                                // the Alipay outcome comes back as what 1 below.
                                PayUtils.getInstance(NotPayOrderActivity.this).alippay(json.getString("data"), handler);

                            } else if (payType == 2) {
                                PayUtils.getInstance(NotPayOrderActivity.this).weipay(json.getString("data"), handler);
                            }
                        } else if (code >= 300 && code <= 499) {

                            showToastView(json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20035://是否显示微信支付选项
                    clearTask();
                    Wechat wechat = (Wechat) msg.obj;
                    if (wechat != null && wechat.isSussess()) {
                        // Only when the flag is set is the WeChat row shown, its app and merchant
                        // ids stored in Constant and selectPay run. Otherwise payType keeps its
                        // default 0 and the balance text is never filled.
                        if (wechat.getData().isFlag()) {
                            relWei.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            Constant.APP_ID = wechat.getData().getAppId();
                            Constant.MCH_ID = wechat.getData().getPartner();
                            selectPay();
                        }

                    }
                    break;
                case 1://支付宝支付回调
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" opens the main screen and finishes. "8000" and "6001" get
                    // their own toasts, every other status counts as failure, and all of these
                    // leave the screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastView("支付成功");
                        setClass(getApplicationContext(), MainActivity.class);
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToastView("支付结果确认中");

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToastView("支付取消");

                        } else {
                            showToastView("支付失败");
                        }
                    }
                    break;
                // Any request failure clears the dialog and shows the generic error string.
                case 10000://http 访问出错
                    clearTask();
                    showToastView(getString(R.string.http_error));
                    break;
            }
        }
    };

    //根据余额默认选择支付类型
    private void selectPay() {
        // Without a cached user nothing changes, and the balance option stays selected.
        if (MyApplication.userBean != null) {
            balance = MyApplication.userBean.getBalance();
            tvBalance.setText("(当前余额" + balance + "元)");
            // With too little balance the balance row is disabled and WeChat is chosen, e.g. a
            // balance of 5.0 against a debt of 12.5. This runs only after the WeChat row has been
            // shown, so that choice is visible.
            if (balance < notMoney) {
                relYue.setClickable(false);
                payType = 2;
                imgYue.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgYueIcon.setImageDrawable(getResources().getDrawable(R.mipmap.yue_gray));
            } else {
                relYue.setClickable(true);
                payType = 0;
                imgYue.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgYueIcon.setImageDrawable(getResources().getDrawable(R.mipmap.yue));
            }
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only PAY_ACTION, so this check passes for every intent delivered
            // through that registration.
            if (intent.getAction().equals("PAY_ACTION")) {
                finish();
            }

        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving the receiver registered would leak this
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
