/*
 * Deposit screen. On start it asks the server for the deposit state and sets the views to one of
 * three modes: code 200 payable, 201 paid and refundable, 202 refund in progress. The single
 * button acts by its text: "退款" opens a refund confirmation that posts a refund request. Any other
 * text starts payment once a price is known, the user's status is non-zero and a method is chosen.
 * payMoney() asks the server for an order using the method held in way_pay and hands the returned
 * data to PayManager, whose results come back to mHandler. A PAY_ACTION broadcast, registered in
 * onCreate and removed in onDestroy, closes the screen.
 */
package net.brarinex.easywalking;

import android.os.Build;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.http.AsherHttpListener;
import net.brarinex.easywalking.http.AsherNetwork;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.util.PayManager;

import org.json.JSONObject;

/*缴纳保证金*/
public class TrustMoneyActivity extends MBaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Used as a pair of exclusive choices; onCheckedChanged() keeps at most one of them checked.
     */
    private CheckBox checkbox_zhifubao, checkbox_weixin;//支付方式
    private Button button_next;
    private TextView textview_money, textview_hint;
    /**
     * Deposit price from the server. It stays null until initData() gets code 200 or 201, and
     * while it is null the button starts no payment.
     */
    private Double pay_need;
    /**
     * 0 means no method chosen, 1 Alipay and 2 WeChat; only onCheckedChanged() sets it.
     */
    private int way_pay = 0;
    /**
     * Matches case 2 in mHandler.
     */
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * The activity itself, used where the dialogs need an activity context.
     */
    private Context mContext = this;
    /**
     * One HttpParams object is shared by every request here. Fields put in by payMoney() therefore
     * stay and are sent with any later request from this screen, including the refund.
     */
    private HttpParams params = new HttpParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView(), because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trustmoney);
        // 将该 app 注册到微信
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
        // initView() runs first because the callback in initData() writes to the views it looks
        // up.
        initView();
        initData();
        // Paired with unregisterReceiver() in onDestroy().
        registerRecive();
    }

    /* 初始化视图 */
    private void initView() {
        checkbox_zhifubao = (CheckBox) findViewById(R.id.checkBox_trustmoney_zhifubao);
        checkbox_zhifubao.setOnCheckedChangeListener(this);
        checkbox_weixin = (CheckBox) findViewById(R.id.checkBox_trustmoney_weixin);
        checkbox_weixin.setOnCheckedChangeListener(this);
        textview_money = (TextView) findViewById(R.id.textview_trusmoney_needpay);
        textview_hint = (TextView) findViewById(R.id.textview_trustmoney_hint);
        button_next = (Button) findViewById(R.id.button_trustmoney_next);
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only initData() sets the text to "退款", for code 201, so this picks refund mode
                // from the server's deposit state.
                if (button_next.getText().equals("退款")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("温馨提示")
                            .setMessage(getResources().getString(R.string.trustmoney_dialog_returnhint))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Shown until the HTTP callback dismisses it, on
                                            // success or on error.
                                            showProgress("退款中");
                                            AsherNetwork.getInstance(getApplicationContext())
                                                    .posthttp("http://api.rental.example/user/credit/refund", params,
                                                            new AsherHttpListener() {
                                                                @Override
                                                                public void onAsherHttpsucces(
                                                                        String request, int requestid) {
                                                                    try {
                                                                        // Dismissed before parsing, so a JSON error cannot
                                                                        // leave the progress dialog on screen.
                                                                        dismissProgress();
                                                                        JSONObject json = new JSONObject(
                                                                                request);
                                                                        int code = json.getInt("code");
                                                                        switch (code) {
                                                                            // Refund accepted: OK in the dialog closes this
                                                                            // screen.
                                                                            case 200:
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                                        mContext)
                                                                                        .setTitle("温馨提示")
                                                                                        .setMessage(
                                                                                                "保证金退款已申请，预计在1-3个工作日内到帐，谢谢您对易骑出行的支持！")
                                                                                        .setPositiveButton(
                                                                                                "确定",
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(
                                                                                                            DialogInterface dialog,
                                                                                                            int which) {
                                                                                                        finish();
                                                                                                    }
                                                                                                });
                                                                                builder.show();
                                                                                break;
                                                                            case 412:
                                                                                // 存在未支付订单，跳转到未支付订单页面
                                                                                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                                                                        mContext)
                                                                                        .setTitle("温馨提示")
                                                                                        .setMessage(json.getString("msg"))
                                                                                        .setPositiveButton(
                                                                                                "确定",
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(
                                                                                                            DialogInterface dialog,
                                                                                                            int which) {
                                                                                                        openActivity(
                                                                                                                getApplicationContext(),
                                                                                                                NotPayOrderActivity.class);
                                                                                                    }
                                                                                                });
                                                                                builder1.show();
                                                                                break;
                                                                            // Any other code shows the server's msg text and
                                                                            // keeps the screen open.
                                                                            default:
                                                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(
                                                                                        mContext)
                                                                                        .setTitle("温馨提示")
                                                                                        .setMessage(json.getString("msg"))
                                                                                        .setPositiveButton(
                                                                                                "确定", null);
                                                                                builder2.show();
                                                                                break;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        // A malformed reply is only logged, and the user
                                                                        // sees no message.
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                @Override
                                                                public void onAsherHttperror(int requestid) {
                                                                    dismissProgress();
                                                                    showShortToast(getResources()
                                                                            .getString(R.string.http_error));
                                                                }
                                                            }, 0);
                                        }
                                    }).setNegativeButton("取消", null);
                    builder.show();
                } else {
                    // Before the price arrives, or when it is 0, a tap does nothing.
                    if (pay_need != null && pay_need > 0) {
                        // 之前没有认证的进入认证页面
                        int status = MyApplication.userBean == null ? 0 : MyApplication.userBean.getStatus();
                        if (status == 0) {
                            openActivity(getApplicationContext(),
                                    QualificationActivity.class);
                        }else {
                            // Both methods call payMoney(), which reads way_pay again to choose
                            // the URL; 0 only prompts the user to pick a method.
                            switch (way_pay) {
                                case 0:
                                    showShortToast("请选择支付方式");
                                    break;
                                case 1:
                                    payMoney();
                                    break;
                                case 2:
                                    payMoney();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
        findViewById(R.id.imageview_trustmoney_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void registerRecive() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PAY_ACTION");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 (TIRAMISU) and above, RECEIVER_NOT_EXPORTED is passed so other apps'
            // broadcasts are not delivered; older versions use the two-argument form without that
            // flag.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    private void payMoney() {
        // pay_need is non-null here because the button checks it before calling this method.
        params.put("amount", pay_need.doubleValue(), new boolean[0]);
        params.put("orderType", "DEPOSIT", new boolean[0]);
        params.put("outOrderNo", "", new boolean[0]);//支付给支付宝生成的编号没传参
        params.put("subject", "缴纳保证金", new boolean[0]);
        params.put("body", "缴纳保证金", new boolean[0]);
        String url;
        // Any value other than 1 goes to the WeChat endpoint.
        if (way_pay == 1) {//支付宝
            url = "http://api.rental.example/user/alipay/apply";
        } else {//微信
            url = "http://api.rental.example/user/wechat/apply";
        }
        showProgress("缴纳保证金");
        AsherNetwork.getInstance(getApplicationContext()).posthttp(url, params,
                new AsherHttpListener() {
                    @Override
                    public void onAsherHttpsucces(String request, int requestid) {
                        dismissProgress();
                        try {
                            JSONObject json = new JSONObject(request);
                            int code = json.getInt("code");
                            // On 200, the "data" string is passed unchanged to the chosen
                            // PayManager method, which reports back to mHandler. Codes 300 to 499
                            // show msg, and any other code is silent.
                            if (code == 200) {
                                if (way_pay == 1) {
                                    PayManager.getInstance(TrustMoneyActivity.this).payWithAlipay(json.getString("data"), mHandler);
                                } else {
                                    PayManager.getInstance(TrustMoneyActivity.this).payWithWeChat(json.getString("data"), mHandler);
                                }
                            } else if (code >= 300 && code <= 499) {
                                showShortToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAsherHttperror(int requestid) {
                        dismissProgress();
                        showShortToast(getResources().getString(R.string.http_error));
                    }
                }, 0);
    }

    private void initData() {
        showProgress("数据查询中");
        AsherNetwork.getInstance(getApplicationContext()).posthttp(
                "http://api.rental.example/user/credit/price", params, new AsherHttpListener() {
                    @Override
                    public void onAsherHttpsucces(String request, int requestid) {
                        dismissProgress();
                        try {
                            JSONObject json = new JSONObject(request);
                            JSONObject json1 = null;
                            int code = json.getInt("code");
                            switch (code) {
                                case 200:// 未支付保证金,可以支付
                                    // "data" is itself a JSON string, so it is parsed a second
                                    // time to read price.
                                    json1 = new JSONObject(json.getString("data"));
                                    pay_need = json1.getDouble("price");
                                    textview_money.setText("￥:" + String.valueOf(pay_need));
                                    textview_hint.setText(R.string.trustmoney_hint_nopay);
                                    checkbox_zhifubao.setClickable(true);
                                    checkbox_weixin.setClickable(true);
                                    break;
                                case 201:// 已支付保证金，可以退款
                                    json1 = new JSONObject(json.getString("data"));
                                    pay_need = json1.getDouble("price");
                                    button_next.setText("退款");
                                    textview_money.setText("已缴纳");
                                    textview_hint.setText(String.valueOf(pay_need) + "元保证金已收到，骑车请注意安全");
                                    // Disabling taps does not stop the setChecked() calls below
                                    // from changing the boxes.
                                    checkbox_zhifubao.setClickable(false);
                                    checkbox_weixin.setClickable(false);
                                    // payWay 2 checks the Alipay box and anything else checks
                                    // WeChat. setChecked() fires onCheckedChanged() and sets
                                    // way_pay, but the button is now in refund mode, so no payment
                                    // follows.
                                    if (json1.getInt("payWay") == 2)
                                        checkbox_zhifubao.setChecked(true);
                                    else {
                                        checkbox_weixin.setChecked(true);
                                    }
                                    checkbox_zhifubao.setClickable(false);
                                    checkbox_weixin.setClickable(false);
                                    break;
                                case 202:// 保证金退款中
                                    // pay_need stays null in this state. The button is hidden with
                                    // INVISIBLE, so it keeps its space in the layout.
                                    textview_money.setText("退款处理中");
                                    button_next.setVisibility(View.INVISIBLE);
                                    textview_hint.setText("3个工作日内完成退款");
                                    checkbox_zhifubao.setClickable(false);
                                    checkbox_weixin.setClickable(false);
                                    break;
                                // Unknown codes leave the screen as laid out initially.
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAsherHttperror(int requestid) {
                        // On network failure the views keep their layout defaults and pay_need
                        // stays null, so the button cannot start a payment.
                        dismissProgress();
                        showShortToast(getResources().getString(R.string.http_error));
                    }
                }, 0);
    }

    @Override
    protected void onDestroy() {
        // 注销广播
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Created with the activity, so it already exists when onCreate() registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播后，判断是否是自己的广播
            if (intent.getAction().equals("PAY_ACTION")) {
                // Closes the screen on any PAY_ACTION broadcast, without reading extras.
                finish();
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other. Unchecking does not reset way_pay, so checking
        // Alipay and then unchecking it leaves way_pay at 1.
        switch (buttonView.getId()) {
            case R.id.checkBox_trustmoney_zhifubao:
                if (checkbox_zhifubao.isChecked()) {
                    checkbox_weixin.setChecked(false);
                    way_pay = 1;
                }
                break;
            case R.id.checkBox_trustmoney_weixin:
                if (checkbox_weixin.isChecked()) {
                    checkbox_zhifubao.setChecked(false);
                    way_pay = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper argument, so it binds to the main thread that builds the activity,
     * and its toasts and finish() run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // For what 1, msg.obj is read as the Alipay result string, and only its
                    // resultStatus is checked.
                    PayResult payResult = new PayResult(msg.obj.toString());

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast("支付成功");
                        // Only status 9000 closes the screen; pending, cancelled and failed
                        // payments keep it open for another try.
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000"代表支付结果确认中"，支付结果以服务器异步通知为准
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showShortToast("支付结果确认中");

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showShortToast("支付取消");
                        } else {
                            // 其他值判断为支付失败
                            showShortToast("支付失败");
                        }
                    }
                    break;
                }
                case 2:
                    // msg.obj is shown as it is, without parsing.
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
