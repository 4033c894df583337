/*
 * Lets the user pick a recharge amount from a server-supplied grid and pay it by one of two
 * payment routes. onCreate registers the payment broadcast receiver and requests the recharge
 * configuration, and the handler builds the amount grid and the promotion text from that reply.
 * Tapping a grid item updates selectedAmount and selectedMoneyId. The submit click sends them to
 * createPayOrder or createPayOrderAlt according to payType, and the handler forwards the created
 * order to PayManager. The screen closes on a 9000 payment status or on a PAY_ACTION broadcast
 * with type extra 1.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.adapter.PayMoneyAdapter;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.PayManager;

import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends MBaseActivity implements View.OnClickListener {

    private ImageView selectZhiImage;
    private ImageView selectWeiImage;
    private TextView discountView;

    private GridView moneyGrid;
    private PayMoneyAdapter moneyAdapter;
    /**
     * Payment route: 1 uses createPayOrder and payWithAlipay, and any other value, including the
     * default 2, uses createPayOrderAlt and payWithWeChat.
     */
    private int payType = 2;
    /**
     * Index of the highlighted grid item, reset to 0 each time a configuration reply builds the
     * grid.
     */
    private int selectedPosition = 0;
    /**
     * Null until setupMoneyList handles a non-empty configuration reply, so a submit before that
     * does nothing; afterwards it matches the highlighted item.
     */
    private String selectedAmount;
    /**
     * Id of the highlighted configuration item, sent as the last order argument so the order
     * refers to the chosen entry.
     */
    private String selectedMoneyId;
    /**
     * Reused for both WebViewActivity launches; each launch sets its own type extra, 10 for the
     * description link and 14 for the discount rules.
     */
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_two);
        initViews();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        registerPayReceiver();

        showProgress(getString(R.string.loading));
        // The reply arrives as message 10010 on handler.
        requestRechargeConfig();

    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.recharge));

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.lin_back);
        selectZhiImage = (ImageView) findViewById(R.id.img_ar_zhi_select);
        selectWeiImage = (ImageView) findViewById(R.id.img_ar_wei_select);
        RelativeLayout zhiLayout = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        RelativeLayout weixinLayout = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        Button okButton = (Button) findViewById(R.id.btn_art_submit);
        moneyGrid = (GridView) findViewById(R.id.gv_money_list);
        TextView desTextView = (TextView) findViewById(R.id.tv_ab_des);
        discountView = (TextView) findViewById(R.id.tv_discount_arrangement);

        backLayout.setOnClickListener(this);
        zhiLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        desTextView.setOnClickListener(this);
        discountView.setOnClickListener(this);
        // Tapping an amount moves the adapter's highlight and rereads that item, so the submitted
        // amount and id always match the highlighted cell.
        moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                moneyAdapter.setSelectedPosition(selectedPosition);
                moneyAdapter.notifyDataSetChanged();
                PayMoneyBean.HeadData.DataBean dataBean = moneyAdapter.getItemAt(selectedPosition);
                // The item amount is divided by 100 before it is turned into a string, e.g. an
                // amount of 5000 submits 50.
                selectedAmount = (dataBean.getAmount() / 100) + "";
                selectedMoneyId = dataBean.getId();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_ar_weixin:
                payType = 2;
                selectZhiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                selectWeiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            case R.id.tv_ab_des:
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
            case R.id.rel_ar_zhi:
                payType = 1;
                selectZhiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                selectWeiImage.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.btn_art_submit:
                // Ignored until the configuration reply has filled selectedAmount, and in that
                // case no progress dialog is shown.
                if (selectedAmount == null) {
                    break;
                }
                showProgress(getString(R.string.recharging));

                // Compared with the unpaid-order flow, the order number is empty, the flag
                // argument is "1" rather than "0", and the chosen configuration item's id is sent.
                if (payType == 1) {
                    PaymentApi.createPayOrder(String.valueOf(selectedAmount), "RECHARGE", "", getString(R.string.recharge),
                            getString(R.string.recharge), "1", selectedMoneyId, handler);
                } else {
                    PaymentApi.createPayOrderAlt(String.valueOf(selectedAmount), "RECHARGE", "", getString(R.string.recharge),
                            getString(R.string.recharge), "1", selectedMoneyId, handler);
                }
                break;
            case R.id.lin_back:
                finish();
                break;
            case R.id.tv_discount_arrangement:
                //优惠规则
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 14);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including the configuration reply, which closes the loading
            // dialog shown in onCreate.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR://未连接数据
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.PAY_SUCCESS:
                    try {
                        String dbl = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(dbl);
                        int code = jsonObject.getInt("code");
                        // Code 200 forwards the data field, with payType 1 going to payWithAlipay
                        // and any other value to payWithWeChat. Codes 300 to 499 show the server's
                        // msg, and other codes or parse errors are only logged or ignored.
                        if (code == 200) {
                            if (payType == 1) {
                                PayManager.getInstance(RechargeActivity.this).payWithAlipay(jsonObject.getString("data"), handler);
                            } else {
                                PayManager.getInstance(RechargeActivity.this).payWithWeChat(jsonObject.getString("data"), handler);
                            }
                        } else if (code >= 300 && code <= 499) {
                            showLongToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 1:// 支付宝异步返回成功
                    // Message 1 carries the payment result string for PayResult; only status 9000
                    // closes the screen, and every other status just shows a toast so the user can
                    // retry.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                        showLongToast(getString(R.string.payment_success));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {// 支付中
                        showLongToast(getString(R.string.payment_confirming));
                    } else if (TextUtils.equals(resultStatus, "6001")) {// 取消
                        showLongToast(getString(R.string.paymnet_canceled));
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showLongToast(getString(R.string.Please_install_alipay_client_first));
                    } else {//支付失败
                        showLongToast(getString(R.string.payment_failed));
                    }
                    break;
                case HandlerConstant.GET_PAY_MODEL_SUCCESS://充值配置信息，如充值列表
                    PayMoneyBean moneyBean = (PayMoneyBean) msg.obj;
                    // A successful reply builds the grid and the promotion text, and a failed one
                    // shows its msg. A null reply leaves the grid empty, so submit stays inert.
                    if (moneyBean != null) {
                        if (moneyBean.isSussess()) {
                            setupMoneyList(moneyBean);
                            showRechargeInfo(moneyBean);
                        } else {
                            showLongToast(moneyBean.getMsg());
                        }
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

    private void requestRechargeConfig() {
        // Asks for the RECHARGE configuration; the reply is handled by the GET_PAY_MODEL_SUCCESS
        // branch of the handler.
        PaymentApi.getPayMoney("RECHARGE", handler);
    }

    /**
     * 显示活动内容   和内容布局是否显示
     *
     * @param moneyBean
     */
    private void showRechargeInfo(PayMoneyBean moneyBean) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lin_recharge_activity);
        TextView duration = (TextView) findViewById(R.id.recharge_activity_duration);
        TextView textAnd = (TextView) findViewById(R.id.tv_text_and);

        // The promotion row, the connector text and the discount-rules link become visible only
        // when data and content exist and flag is true; otherwise they keep their layout
        // visibility, because this method never hides them.
        if (moneyBean.getData() != null && moneyBean.getData().getContent() != null && moneyBean.getData().isFlag()) {
            layout.setVisibility(View.VISIBLE);
            textAnd.setVisibility(View.VISIBLE);
            discountView.setVisibility(View.VISIBLE);
            duration.setText(moneyBean.getData().getContent());
        }

    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate; leaving the receiver registered would leak
        // it together with this activity.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    private void setupMoneyList(PayMoneyBean moneyBean) {
        // An absent or empty list returns before anything is selected, which leaves selectedAmount
        // null and the submit button inert.
        if (moneyBean.getData() == null || moneyBean.getData().getList() == null || moneyBean.getData().getList().size() == 0) {
            return;
        }
        // The first item is preselected, e.g. a first amount of 1000 submits 10 unless the user
        // taps another cell.
        selectedPosition = 0;
        selectedAmount = (moneyBean.getData().getList().get(selectedPosition).getAmount() / 100) + "";
        selectedMoneyId = moneyBean.getData().getList().get(selectedPosition).getId();
        // Each successful reply creates a fresh adapter over the new list, with the first item
        // highlighted.
        moneyAdapter = new PayMoneyAdapter(RechargeActivity.this, moneyBean.getData().getList(), selectedPosition);
        moneyGrid.setAdapter(moneyAdapter);
    }
}
