/*
 * Shows the user's wallet, filled from MyApplication.userBean by refreshBalance each time an
 * "update_user_info" broadcast arrives. Taps go through onClick, which either opens another screen
 * or starts a PaymentApi request. Each PaymentApi request hands its answer back to handler, which
 * first closes any progress indicator and then opens a screen, shows a dialog or shows a toast.
 * The broadcast receiver is registered in onCreate and unregistered in onDestroy, where handler
 * callbacks are also removed. The messageDialog and intent fields are shared by several click and
 * handler paths, and each path overwrites them.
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.CreditRechargeBean;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.RechargeRefundBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.ExpandView;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 我的钱包
 */
public class WalletActivity extends MBaseActivity implements View.OnClickListener {

    private TextView balanceText;
    private TextView balanceDecimalText;
    private TextView depositText;
    private TextView normalBalanceText;
    private TextView couponBalanceText;
    private TextView redPacketText;
    private TextView rechargeCardText;
    private ImageView couponArrow;
    private ImageView rechargeCardArrow;
    private RelativeLayout depositLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout redPacketLayout;
    private RelativeLayout rechargeCardLayout;
    private ImageView depositArrow;
    /**
     * Normal balance as last read by refreshBalance. The refund click refuses when this is 0.0,
     * which is also its value before any refresh has run.
     */
    private double normalBalance;
    private View redPacketDivider;

    private ExpandView expandView;
    private TextView refundView;
    private RelativeLayout creditMoneyLayout;
    private TextView creditMoneyNumberText;
    /**
     * Image that Glide loads into the advert view in initViews. Tapping that view opens a web page
     * at a separate fixed address given in onClick.
     */
    private String advertUrl = "http://m.app.example/app/benner4.png";

    private MessageDialog messageDialog;
    /**
     * Calls refreshBalance for each broadcast whose action is "update_user_info". The filter in
     * registerUpdateReceiver admits only that action, so the check here always matches.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_user_info")) {
                refreshBalance();
            }
        }
    };
    /**
     * Reused by several click branches and by handler; each use builds a new Intent before
     * starting an activity.
     */
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet);
        // Views are looked up before the receiver is registered, so refreshBalance never runs
        // against unset fields.
        initViews();
        registerUpdateReceiver();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView headTextView = (TextView) findViewById(R.id.tv_head);
        headTextView.setText(getString(R.string.wallet));
        LinearLayout backPress = (LinearLayout) findViewById(R.id.lin_back);
        //充值按钮
        TextView rechargeBalanceBtn = (TextView) findViewById(R.id.img_aw);
        //未支付订单
        RelativeLayout notPayOrderLayout = (RelativeLayout) findViewById(R.id.rel_aw_nopay);
        //押金布局
        depositLayout = (RelativeLayout) findViewById(R.id.rl_is_yajin);
        //退款布局
        expandView = (ExpandView) findViewById(R.id.exv_aw);
        balanceText = (TextView) findViewById(R.id.tv_aw_balance);
        balanceDecimalText = (TextView) findViewById(R.id.tv_aw_balance_depart);
        depositText = (TextView) findViewById(R.id.tv_is_yajin);
        normalBalanceText = (TextView) findViewById(R.id.tv_zc_money);
        couponBalanceText = (TextView) findViewById(R.id.tv_yh_money);
        redPacketText = (TextView) findViewById(R.id.tv_hb_money);
        rechargeCardText = (TextView) findViewById(R.id.tv_cz_money);
        creditMoneyNumberText = (TextView) findViewById(R.id.tv_credit_money_number);
        rechargeCardLayout = (RelativeLayout) findViewById(R.id.rel_aw_cz);
        refundView = (TextView) findViewById(R.id.img_aw_refund);
        couponArrow = (ImageView) findViewById(R.id.img_aw2);
        rechargeCardArrow = (ImageView) findViewById(R.id.img_aw3);
        depositArrow = (ImageView) findViewById(R.id.img_au_next0);
        couponLayout = (RelativeLayout) findViewById(R.id.rel_aw_yh);
        redPacketLayout = (RelativeLayout) findViewById(R.id.rel_aw_hb);
        redPacketDivider = findViewById(R.id.view_hb);

        backPress.setOnClickListener(this);
        rechargeBalanceBtn.setOnClickListener(this);
        notPayOrderLayout.setOnClickListener(this);
        refundView.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        findViewById(R.id.tv_refound).setOnClickListener(this);
        findViewById(R.id.rel_aw_refound_detai).setOnClickListener(this);
        creditMoneyLayout = (RelativeLayout) findViewById(R.id.rel_aw_credit_money);
        creditMoneyLayout.setOnClickListener(this);
        // The credit row starts hidden and unclickable. Handler makes it clickable only when a
        // credit answer reports payStatus 2, which is also when creditMoney gets its value.
        creditMoneyLayout.setClickable(false);

        creditMoneyLayout.setVisibility(View.GONE);
        findViewById(R.id.line_credit).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_red_bag_balance)).setOnClickListener(this);
        redCarBalanceText = (TextView) findViewById(R.id.tv_rb_num);

        ImageView advert = (ImageView) findViewById(R.id.advert_wallet);
        // Glide fetches the image asynchronously and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(advertUrl).into(advert);
        advert.setOnClickListener(this);
    }

    /**
     * 注册广播
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_user_info");
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it. Older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, back included, is dropped when AppUtils.isClickAllowed returns false.
        if(!AppUtils.isClickAllowed())return;
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.img_aw:
                // Recharge does not open RechargeActivity directly. The server answer in handler
                // decides whether it opens, whether an identity dialog appears, or whether a
                // message is shown.
                PaymentApi.getPayMoney("RECHARGE", handler);
                break;
            //退款按钮
            case R.id.img_aw_refund:
                // Showing the refund panel hides the refund button. refreshBalance brings the
                // button back only while the panel is GONE.
                expandView.setVisibility(View.VISIBLE);
                expandView.expand();
                refundView.setVisibility(View.GONE);
                break;
            //退款界面的退款按钮
            case R.id.tv_refound:
                // This is an exact comparison on the normal balance only, so coupon and card
                // balances never allow a refund on their own.
                if (normalBalance == 0.0) {
                    showLongToast(getString(R.string.cannot_refund_your_account_is_zero));
                    return;
                }
                // messageDialog is shared with the identity dialog in handler; each listener dismisses
                // whatever messageDialog holds when it runs.
                messageDialog = new MessageDialog(WalletActivity.this,
                        getString(R.string.is_confirm_to_refund),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                                showProgress(getString(R.string.refunding));
                                // The result arrives in handler as 10011, and handler
                                // dismisses this progress for every message.
                                PaymentApi.getRechargeRefund(handler);
                            }
                        }, null
                );
                messageDialog.show();

                break;
            case R.id.rl_red_bag_balance://我的红包账户余额
                intent = new Intent(getApplicationContext(), MyRedBagActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_is_yajin:
                openActivity(getApplicationContext(), IsRechargeActivity.class);
                break;
            case R.id.rel_aw_credit_money:
                intent = new Intent(getApplicationContext(), CreditMoneyActivity.class);
                // creditMoney stays null until a credit answer with payStatus 2 arrives, but the
                // row is only clickable after that.
                intent.putExtra("creditMoney", creditMoney);
                startActivity(intent);
                break;
            case R.id.rel_aw_refound_detai://退款记录
                intent = new Intent(getApplicationContext(), WithdrawRecordActivity.class);
                // Type 2 makes WithdrawRecordActivity title itself as refund records.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            //未支付订单
            case R.id.rel_aw_nopay:
                openActivity(getApplicationContext(), NotPayOrderActivity.class);
                break;
            case R.id.advert_wallet://广告
                intent = new Intent(getApplicationContext(), OtherAdvertWebViewActivity.class);
                intent.putExtra("url", "http://m.app.example/app/link4.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * 刷新余额信息
     */
    private void refreshBalance() {
        if (MyApplication.userBean != null) {
            // The formatted balance is split at its first dot: for "12.50", balanceText shows
            // "¥12" and balanceDecimalText shows ".50". This requires formatMoney to return a
            // string containing a dot, since indexOf -1 would make substring(0, -1) throw.
            String balance = AppUtils.formatMoney(MyApplication.userBean.getBalance());
            balanceText.setText("¥" + balance.substring(0, balance.indexOf(".")));
            balanceDecimalText.setText(balance.substring(balance.indexOf(".")));
            normalBalance = MyApplication.userBean.getNormalBalance();
            normalBalanceText.setText("¥" + AppUtils.formatMoney(normalBalance));
            double couponBalance = MyApplication.userBean.getSaleBalance();
            // Balances of zero or below hide the coupon row and its arrow. The same rule applies
            // to the recharge card balance below.
            if (couponBalance > 0) {
                couponBalanceText.setText("¥" + AppUtils.formatMoney(couponBalance) + getString(R.string.can_not_refund));
            } else {
                couponLayout.setVisibility(View.GONE);
                couponArrow.setVisibility(View.GONE);
            }
            double cardBalance = MyApplication.userBean.getCardBalance();
            if (cardBalance > 0) {
                rechargeCardText.setText("¥" + AppUtils.formatMoney(cardBalance) + getString(R.string.can_not_refund));
            } else {
                rechargeCardLayout.setVisibility(View.GONE);
                rechargeCardArrow.setVisibility(View.GONE);
            }
            double redPacketBalance = MyApplication.userBean.getRedPacketBalance();
            // The red packet row and its divider are only made visible here, when the balance is
            // positive.
            if (redPacketBalance > 0) {
                redPacketText.setText("¥" + AppUtils.formatMoney(redPacketBalance));
                redPacketLayout.setVisibility(View.VISIBLE);
                redPacketDivider.setVisibility(View.VISIBLE);
            }
            double redCarBalance = MyApplication.userBean.getRedcarBalance();
            redCarBalanceText.setText("¥" + AppUtils.formatMoney(redCarBalance));

            // The red packet and red car balances are left out, so only normal, coupon and card
            // money decides whether refund is offered. For example, 0 + 5.0 + 0 shows the button
            // if the panel is hidden. A positive total while the panel is open changes nothing,
            // and a negative total matches neither branch.
            double totleBalance = couponBalance + normalBalance + cardBalance;
            if (totleBalance > 0 && expandView.getVisibility() == View.GONE) {
                refundView.setVisibility(View.VISIBLE);
            } else if (totleBalance == 0) {
                expandView.setVisibility(View.GONE);
                refundView.setVisibility(View.GONE);
            }
            // Status 3 wins over the exempt flag: it always shows the refund deposit text in red
            // with the row clickable. Otherwise the flag chooses between a fixed, unclickable
            // "permanent free" row with its arrow hidden, and a clickable red "non payment" row.
            int status = MyApplication.userBean.getStatus();
            boolean flag = MyApplication.userBean.isExemptCreditFlag();
            if (status == 3) {
                depositText.setText(getString(R.string.refund_cash_deposit));
                depositText.setTextColor(getResources().getColor(R.color.red));
                depositLayout.setClickable(true);
            }
            if (flag) {

                if (status != 3) {
                    depositText.setText(getString(R.string.permanent_free_deposit));
                    depositText.setTextColor(getResources().getColor(R.color.color_333333));
                    depositLayout.setClickable(false);
                    depositArrow.setVisibility(View.GONE);
                }

            } else {
                if (status != 3) {
                    depositText.setText(getString(R.string.non_payment));
                    depositText.setTextColor(getResources().getColor(R.color.red));
                    depositLayout.setClickable(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        removeHandlerCallbacks(handler);

    }

    /**
     * Receives the results of the PaymentApi requests started in onClick. It runs on the main
     * thread, so it can touch views and start activities directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, so the refund progress shown in the dialog listener is
            // closed whichever result comes back. A null bean is then ignored silently.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.GET_PAY_MODEL_SUCCESS:
                    PayMoneyBean bean = (PayMoneyBean) msg.obj;
                    if (bean != null) {
                        if (bean.isSussess()) {
                            intent = new Intent(WalletActivity.this, RechargeActivity.class);
                            startActivity(intent);
                        } else {
                            // Code 416 gets a dialog whose confirm button opens
                            // QualificationActivity. Any other failure code only shows the server
                            // message.
                            if (bean.getCode() == 416) {
                                messageDialog = new MessageDialog(WalletActivity.this,
                                        bean.getMsg(),
                                        getString(R.string.go_to_identify),
                                        getString(R.string.cancel),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                openActivity(getApplicationContext(), QualificationActivity.class);
                                            }
                                        }, null);
                                messageDialog.show();
                            } else {
                                showLongToast(bean.getMsg());
                            }
                        }
                    }
                    break;
                case HandlerConstant.RECHARGE_REFUND_SUCCESS:

                    RechargeRefundBean refundBean = (RechargeRefundBean) msg.obj;
                    if (refundBean != null) {
                        if (refundBean.isSussess()) {
                            openActivity(getApplicationContext(), RefoundSuccessActivity.class);
                        } else {

                            showLongToast(refundBean.getMsg());

                        }
                    }

                    break;
                // The switch on payStatus handles 1, 2 and 3; any other value leaves the credit
                // text unchanged.
                case 10016:
                    CreditRechargeBean creditBean = (CreditRechargeBean) msg.obj;
                    if (creditBean != null) {
                        if (creditBean.isSussess()) {
                            switch (creditBean.getData().getPayStatus()) {
                                case 1:
                                    creditMoneyNumberText.setText(getString(R.string.un_pay));
                                    break;
                                case 2:
                                    creditMoneyNumberText.setText(getString(R.string.paid));
                                    creditMoneyLayout.setClickable(true);
                                    // The amount is divided by 100.0 before formatting, so a
                                    // creditAmount of 1500 is formatted from 15.0.
                                    creditMoney = "" + AppUtils.formatMoney(creditBean.getData().getCreditAmount() / 100.0);
                                    break;
                                case 3:
                                    creditMoneyNumberText.setText(getString(R.string.refunded));
                                    break;
                            }
                        } else {
                            showLongToast(creditBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Formatted credit amount passed as the "creditMoney" extra to CreditMoneyActivity. It is set
     * only for payStatus 2.
     */
    private String creditMoney;
    /**
     * Shows the red car balance; it is bound in initViews and written by refreshBalance.
     */
    private TextView redCarBalanceText;

}
