/*
 * Runs real-name verification: the user enters a name and an ID card number, both are validated
 * locally, and QualificationHttp.qualification sends them with mHandler as the reply target. A
 * success reply calls setClass with RechargeDepositActivity, closes this screen and sets the
 * cached user's status to 1. A failure reply shows the server message. A third identity field is
 * displayed but locked against input.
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
import android.widget.EditText;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.http.QualificationHttp;
import net.brarinex.easywalking.utils.NumberCheckUtil;

/**
 * 实名认证
 */

public class QualificationActivity extends MBaseActivity {

    /**
     * Handles the verification reply. clearTask runs first for every message, before the code is
     * examined. Code 20030 carries an HttpBaseBean, and a null bean gives no feedback. Code 10000
     * shows the http_error string. Other codes do nothing further.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearTask();
            switch (msg.what){
                case 20030:
                    HttpBaseBean baseBean = (HttpBaseBean) msg.obj;
                    if(baseBean != null){
                        if(baseBean.isSussess()){
                            // The steps run in a fixed order: setClass is called with the next
                            // screen, this one finishes, and then the shared userBean, if it is
                            // loaded, has its status set to 1.
                            setClass(QualificationActivity.this,RechargeDepositActivity.class);
                            finish();
                            if(MyApplication.userBean != null)
                                MyApplication.userBean.setStatus(1);
                        }else{
                            showToastView(baseBean.getMsg());
                        }
                    }
                    break;
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qualification);
        init();
    }

    private void init() {
        final EditText etName = (EditText) findViewById(R.id.et_aq_name);
        final EditText etCode = (EditText) findViewById(R.id.et_aq_identity_code);
        EditText etIdentity = (EditText) findViewById(R.id.et_aq_identity);
        // Made neither clickable nor focusable, so the field shows its content but cannot be
        // edited.
        etIdentity.setClickable(false);
        etIdentity.setFocusable(false);

        // Each field swaps its background with focus: qualification_normal while focused,
        // qualification_pressed otherwise. The JELLY_BEAN target is needed because
        // setBackground(Drawable) exists only from API 16.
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

        // Checks run in order and stop at the first failure. First an empty name. Then a name with
        // any character outside the CJK range U+4E00 to U+9FA5, so "张三" passes but "张 三" or a
        // Latin name fails. Then an empty ID. Last, NumberCheckUtil.IDCardValidate rejecting the
        // trimmed ID.
        findViewById(R.id.btn_aq_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String idCard = etCode.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showToastView("请输入您的姓名！");
                }else if(!name.matches("[\u4e00-\u9fa5]+")){
                    showToastView("姓名只能输入中文！");
                }else if(TextUtils.isEmpty(idCard)){
                    showToastView("请输入您的身份证号码！");
                }else if(!NumberCheckUtil.IDCardValidate(idCard)){
                    showToastView("请输入正确的身份证号码！");
                }else{
                    // Verification is sent only after all local checks pass, and its reply reaches
                    // mHandler, where clearTask runs.
                    showProgress("实名认证中");
                    QualificationHttp.qualification(name,idCard,mHandler);
                }

            }
        });
        // The back area closes the screen without verifying.
        findViewById(R.id.lin_ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
