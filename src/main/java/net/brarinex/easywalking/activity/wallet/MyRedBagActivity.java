/*
 * Shows the red bag balance and handles withdrawal and transfer. The balance label is refreshed
 * from MyApplication.userBean on every onResume. A withdrawal needs a balance of at least 10 and
 * starts a WeChatLogin; it continues only when an AUTH_ACTION broadcast carrying auth_code
 * arrives, which sends RedBagApi.payRedBag. A transfer calls RedBagApi.getRedBagSummary directly,
 * and both replies return on resultHandler as what 20079 and 20080. The remaining taps open the
 * rule page, the advert page or RedBagDetailActivity through one shared jumpIntent.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.RedBagApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.WeChatLogin;
import net.brarinex.easywalking.view.ClickTextView;

public class MyRedBagActivity extends MBaseActivity implements View.OnClickListener {

    private TextView translateView;
    private TextView balanceView;
    /**
     * Image address that Glide loads into the advert view in initViews.
     */
    private String bannerUrl = "http://m.cycling.example/app/benner8.png";
    /**
     * Second half of a withdrawal: the login started by the withdraw button ends in this
     * broadcast. A broadcast without auth_code does nothing and shows no progress.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String API_NAME = intent.getAction();
            if (API_NAME.equals("AUTH_ACTION")) {
                String authCode = intent.getStringExtra("auth_code");
                if (authCode != null) {
                    showProgress(getString(R.string.loading));
                    // The code is sent with the constant 3; the reply is handled by the 20079 case
                    // of resultHandler.
                    RedBagApi.payRedBag(authCode, 3, resultHandler);
                }
            }
        }
    };
    /**
     * One intent reused for three destinations, so extras add up: type 17 from the rule page is
     * still attached when the same intent later opens the advert or detail screen.
     */
    Intent jumpIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_bag);
        initViews();
        registerAuthReceiver();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.cash_red_bag));
        TextView redBagDetailView = (TextView) findViewById(R.id.tv_right);
        redBagDetailView.setText(getString(R.string.red_bag_detail));
        redBagDetailView.setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
        balanceView = (TextView) findViewById(R.id.tv_red_bag_balance);
        ((ClickTextView) findViewById(R.id.cv_red_bag_withdraw)).setOnClickListener(this);
        translateView = (TextView) findViewById(R.id.tv_translate_to_biking_account);
        translateView.setOnClickListener(this);
        findViewById(R.id.tv_red_bag_rule).setOnClickListener(this);
        ImageView advertView = (ImageView) findViewById(R.id.advert_red_bag);
        // Glide ties the load to this activity's lifecycle, so the request is dropped if the
        // screen is destroyed first.
        Glide.with(this)
                .load(bannerUrl)
                .into(advertView);
        advertView.setOnClickListener(this);
    }

    private void registerAuthReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AUTH_ACTION");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps AUTH_ACTION to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.authReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.cv_red_bag_withdraw:
                // The threshold is checked against the locally held balance: 9.99 shows the hint
                // and returns, while 10 goes on to the login.
                if (MyApplication.userBean.getRedcarBalance() < 10) {
                    showLongToast(getString(R.string.red_bag_withdraw_hint));
                    return;
                }
                WeChatLogin.getInstance(this).login();
                break;
            case R.id.tv_translate_to_biking_account:
                // This progress dialog is cleared by resultHandler, which dismisses it for every
                // message it handles.
                showProgress(getString(R.string.loading));
                RedBagApi.getRedBagSummary(resultHandler);
                break;
            case R.id.tv_red_bag_rule:
                jumpIntent.setClass(this, WebViewActivity.class);
                jumpIntent.putExtra("type", 17);
                startActivity(jumpIntent);
                break;
            case R.id.advert_red_bag:
                jumpIntent.setClass(this, OtherAdvertWebViewActivity.class);
                jumpIntent.putExtra("url", "http://m.cycling.example/app/link8.html");
                startActivity(jumpIntent);
                break;
            case R.id.tv_right:
                jumpIntent.setClass(this, RedBagDetailActivity.class);
                startActivity(jumpIntent);
                break;
        }

    }

    /**
     * On success the screen closes; on failure the server message is shown and the screen stays.
     * Neither branch changes the balance held in userBean.
     */
    private void onWithdrawResult(HttpBaseBean object) {
        if (object != null) {
            if (object.isSussess()) {
                showLongToast(getString(R.string.withdraw_success_hint));
                finish();
            } else {
                showLongToast(object.getMsg());
            }
        }
    }

    /**
     * Unlike a withdrawal, a successful transfer keeps the screen open; the balance label is not
     * updated here and is redrawn from userBean only in onResume.
     */
    private void onTransferResult(HttpBaseBean object) {
        if (object != null) {
            if (object.isSussess()) {
                showLongToast(getString(R.string.transfer_to_biking_account_success));
            } else {
                showLongToast(object.getMsg());
            }
        }
    }


    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            // msg.obj is cast once before the switch and used by the two result cases.
            HttpBaseBean result = (HttpBaseBean) msg.obj;
            switch (msg.what) {
                // network error
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                // withdraw result
                case 20079:
                    onWithdrawResult(result);
                    break;
                // transfer to biking account result
                case 20080:
                    onTransferResult(result);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the locally held balance rather than asking the server.
        balanceView.setText(AppUtils.formatAmount(MyApplication.userBean.getRedcarBalance()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
            if (resultHandler != null) {
                // Dropping pending messages keeps a reply that lands after destruction from
                // showing a toast or calling finish on the finished screen.
                resultHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
