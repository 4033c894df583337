/*
 * Shows the deposit state and offers a refund. Each onResume requests the status through
 * RechargeApi.checkRecharge, and resultHandler turns reply code 200, 201 or 202 into a layout, a
 * button color and a button label. The button's click listener reads that label back, so the label
 * alone records what a tap means. The refund label sends RechargeApi.verifySmsCode, and its reply,
 * what 20014, opens a MessageDialog. Code 201 and a confirmed refund request also write a status
 * onto the shared MyApplication.userBean.
 */
package net.brarinex.easywalking.activity.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.RechargeApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.ClickTextView;
import net.brarinex.easywalking.view.MessageDialog;

public class IsRechargeActivity extends MBaseActivity {
    /**
     * Last status reply, replaced on every GET_PRICE_SUCCESS message.
     */
    private IsRecharge rechargeStatus;
    private ClickTextView nextButton;
    private RelativeLayout airLayout;
    private LinearLayout payLayout;
    private TextView balanceText;
    private TextView descText;
    /**
     * Holds the dialog currently shown so its confirm listener can dismiss it; each 20014 reply
     * replaces it with a new one.
     */
    private MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_is_recharge);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate refreshes the status whenever the user returns,
        // for example from NotPayOrderActivity opened by the 412 dialog.
        showProgress(getString(R.string.searching_data));
        RechargeApi.checkRecharge(resultHandler);
    }

    private void initViews() {
        TextView headView = (TextView) this.findViewById(R.id.tv_head);
        LinearLayout backView = (LinearLayout) this.findViewById(R.id.lin_back);
        airLayout = (RelativeLayout) findViewById(R.id.rel_air);
        payLayout = (LinearLayout) findViewById(R.id.lin_air);
        nextButton = (ClickTextView) findViewById(R.id.btn_air_next);
        balanceText = (TextView) findViewById(R.id.tv_aw_balance);
        descText = (TextView) findViewById(R.id.tv_aw_des);
        headView.setText(getString(R.string.deposit));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared with localized string resources, so the text set in
                // resultHandler and these checks must come from the same resources; a label
                // matching neither does nothing here.
                String status = nextButton.getText().toString().trim();
                if (status.equals(getString(R.string.go_to_refund))) {
                    // Its reply is handled by the 20014 case of resultHandler.
                    RechargeApi.verifySmsCode("", resultHandler);
                } else if (status.equals(getString(R.string.immediately_pay))) {

                }
            }
        });
    }

    /**
     * Serves both the status query and the refund request; every message hides the progress dialog
     * before the switch.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                // network error
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                // deposit status loaded
                case HandlerConstant.GET_PRICE_SUCCESS:
                    // Visibility and clicks are reset before the code is read, so a null status or
                    // an unrecognized code leaves the button showing its previous label and
                    // accepting taps.
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setClickable(true);
                    rechargeStatus = (IsRecharge) msg.obj;
                    if (rechargeStatus != null) {
                        switch (rechargeStatus.getCode()) {
                            case 200:
                                // airLayout is not touched in this case, so its visibility stays
                                // whatever the layout or an earlier reply set.
                                payLayout.setVisibility(View.VISIBLE);
                                nextButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                                nextButton.setText(getString(R.string.immediately_pay));
                                break;
                            case 201:
                                airLayout.setVisibility(View.VISIBLE);
                                payLayout.setVisibility(View.GONE);
                                nextButton.setBackgroundColor(getResources().getColor(R.color.red));
                                // The price from getData() is appended after the ¥ sign exactly as
                                // returned, with no formatting.
                                balanceText.setText("¥" + rechargeStatus.getData().getPrice());
                                nextButton.setText(getString(R.string.go_to_refund));
                                // Writes status 3 into the user bean shared through MyApplication,
                                // so other code reading that bean sees it without another request.
                                MyApplication.userBean.setStatus(3);
                                break;
                            case 202:
                                airLayout.setVisibility(View.VISIBLE);
                                nextButton.setBackgroundColor(getResources().getColor(R.color.qian_gray_two));
                                descText.setText(getString(R.string.refund_handling));
                                // Smaller text because this label now holds the refund notice set
                                // below instead of an amount.
                                balanceText.setTextSize(15);
                                nextButton.setText(getString(R.string.refunding));
                                // Clicks are re-enabled when a later status reply arrives.
                                nextButton.setClickable(false);
                                balanceText.setText(getString(R.string.back_to_account_in_three_days_maybe));
                                break;
                            default:
                                showLongToast(rechargeStatus.getMsg());
                        }
                    }
                    break;
                // refund request result
                case 20014:
                    HttpBaseBean verifyNumber = (HttpBaseBean) msg.obj;
                    // Null replies are ignored; the three branches differ only in the dialog text
                    // and in what confirming does.
                    if (verifyNumber != null) {
                        switch (verifyNumber.getCode()) {
                            case 200:
                                messageDialog = new MessageDialog(IsRechargeActivity.this, getString(R.string.cash_deposit_request_content), getString(R.string.confirm), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                        // Status 5 is written to the shared user bean only when
                                        // the user confirms, then this screen closes.
                                        MyApplication.userBean.setStatus(5);
                                        finish();
                                    }
                                }, null);
                                messageDialog.show();
                                break;
                            case 412:
                                messageDialog = new MessageDialog(IsRechargeActivity.this, verifyNumber.getMsg(), getString(R.string.confirm), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        messageDialog.dismiss();
                                        // This activity stays open underneath, so returning
                                        // triggers onResume and a fresh status query.
                                        openActivity(getApplicationContext(), NotPayOrderActivity.class);
                                    }
                                }, null);
                                messageDialog.show();
                                break;
                            default:
                                messageDialog = new MessageDialog(IsRechargeActivity.this, verifyNumber.getMsg(), getString(R.string.confirm), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                    }
                                }, null);
                                messageDialog.show();
                                break;
                        }
                    }
            }
        }
    };


}
