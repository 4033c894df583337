/*
 * Shows the user's credit deposit amount, passed as the "creditMoney" string extra, and lets them
 * ask for it back. The return button opens a confirm dialog. Confirming closes it, shows progress
 * and calls CreditApi, whose reply comes back on the handler; the handler dismisses the progress
 * and either finishes the screen on success or shows the server's message. Closing or cancelling
 * the dialog just dismisses it.
 */
package net.brarinex.easywalking.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CreditApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.CreditRechargeBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.ClickTextView;

public class CreditMoneyActivity extends MBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_money);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_head);
        tvTitle.setText(getString(R.string.credit_money));
        TextView myCreditMoneyNumber = (TextView) findViewById(R.id.tv_my_credit_money_number);
        Intent intent = getIntent();
        // The extra is shown as given; a missing extra yields null, which TextView shows as empty
        // text.
        myCreditMoneyNumber.setText(intent.getStringExtra("creditMoney"));

        ClickTextView returnCreditMoney = (ClickTextView) findViewById(R.id.return_credit_money);
        returnCreditMoney.setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.return_credit_money:
                // A fresh dialog view is inflated on each tap, so the three listeners below are
                // attached anew every time the dialog opens.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_return_credit_money, null);
                showDialog(dialogView, false);
                dialogView.findViewById(R.id.img_credit_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                dialogView.findViewById(R.id.tv_credit_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        showProgress(getString(R.string.loading));
                        // The reply comes back on handler as 10017, or as 10000 on a network
                        // error.
                        CreditApi.fetchCreditRecord(handler);
                    }
                });
                dialogView.findViewById(R.id.tv_credit_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                break;
        }
    }

    /**
     * The activity is constructed on the main thread, so this Handler uses the main Looper. Every
     * message first dismisses the progress opened by the confirm button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case 10017:
                    CreditRechargeBean info = (CreditRechargeBean) msg.obj;
                    if (info != null) {
                        // Success shows the return-succeeded toast and closes the screen. A
                        // failure shows the message from the reply and keeps the screen open, and
                        // a null bean only dismisses the progress.
                        if (info.isSussess()) {
                            showLongToast(getString(R.string.return_credit_money_success));
                            finish();
                        } else {
                            showLongToast(info.getMsg());
                        }
                    }
                    break;
            }
        }
    };

}
