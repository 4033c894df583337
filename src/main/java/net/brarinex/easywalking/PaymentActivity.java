/*
 * Collects a cardholder name, bank card number and issuing bank for the order number passed in the
 * launching Intent, and submits them through PayMentHttp.payByBank. Submitting opens a progress
 * dialog. The reply comes back as a Message on mHandler, which first dismisses the dialog. It then
 * closes the screen on success, or shows the server's message or a network error string.
 */
package net.brarinex.easywalking;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.http.PayMentHttp;

/**
 * 银行卡支付界面
 */

public class PaymentActivity extends MBaseActivity {

    /**
     * Receives the payByBank reply on the main thread. Code 20029 carries an HttpBaseBean, and a
     * null bean is ignored without any feedback. Code 10000 shows the shared http_error text. Any
     * other code only dismisses the progress dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch so that the dialog opened by the submit click closes for
            // every reply, including unknown codes.
            dismissProgress();
            switch (msg.what){
                case 20029:
                    HttpBaseBean baseBean = (HttpBaseBean) msg.obj;
                    if(baseBean != null){
                        if(baseBean.isSussess()){
                            // On success the screen closes and the server's message is still shown
                            // as a toast.
                            finish();
                            showShortToast(baseBean.getMsg());
                        }else{
                            showShortToast(baseBean.getMsg());
                        }
                    }
                    break;
                case 10000:
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    /**
     * Order number, read once in initView from the "payNum" extra. It is null when the extra is
     * absent and is passed to payByBank unchanged.
     */
    private String payNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment);
        initView();
    }

    private void initView() {
        payNum = getIntent().getStringExtra("payNum");
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_ap_back);
        final EditText etName = (EditText) findViewById(R.id.et_ap_name);
        final EditText etCode = (EditText) findViewById(R.id.et_ap_code);
        final EditText etBank = (EditText) findViewById(R.id.et_aq_bank);
        Button btn = (Button) findViewById(R.id.btn_ap_submit);

        // Each field swaps its background with focus: qualification_normal while focused,
        // qualification_pressed otherwise. The JELLY_BEAN target is needed because
        // View.setBackground(Drawable) exists only from API 16.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etName.setBackground(getResources().getDrawable(R.drawable.qualification_normal));
                }else{
                    etName.setBackground(getResources().getDrawable(R.drawable.qualification_pressed));
                }
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etCode.setBackground(getResources().getDrawable(R.drawable.qualification_normal));
                }else{
                    etCode.setBackground(getResources().getDrawable(R.drawable.qualification_pressed));
                }
            }
        });
        etBank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etBank.setBackground(getResources().getDrawable(R.drawable.qualification_normal));
                }else{
                    etBank.setBackground(getResources().getDrawable(R.drawable.qualification_pressed));
                }
            }
        });
        // The fields are trimmed and checked in the order name, card number, bank. Only the first
        // empty one is reported, e.g. with name and bank both blank only the name prompt appears.
        // The card number gets no format check here.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String bank = etBank.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showShortToast("请输入您的姓名！");
                }else if(TextUtils.isEmpty(code)){
                    showShortToast("请输入您的银行卡号！");
                }else if(TextUtils.isEmpty(bank)){
                    showShortToast("请输入您的开户行！");
                }else{
                    // The progress dialog opened here is closed by mHandler when payByBank
                    // replies.
                    showProgress("提交中");
                    PayMentHttp.payByBank(payNum,name,code,bank,mHandler);
                }
            }
        });
        // The back area closes the screen without submitting anything.
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
