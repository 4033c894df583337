/*
 * Runs the real-name verification screen, where the user enters a name and an ID number and
 * submits them. The submit listener checks the fields locally, then shows a progress dialog and
 * passes both values to IdentityApi.verifyIdentity along with this activity's handler. The handler
 * receives the reply, closes the dialog, and either marks the shared user as verified and
 * finishes, or shows the server's message. Focus listeners on the two text fields only swap their
 * background drawables.
 */
package net.brarinex.easywalking.activity.certification;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.IdentityApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.ClickTextView;

/**
 * 描述：实名认证
 */
public class QualificationActivity extends MBaseActivity {

    /**
     * The handler is bound to the thread that creates the activity, so its toasts and finish run
     * on the UI thread. It accepts two message codes: a network failure and the verification
     * reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Runs before the switch, so the dialog opened on submit also closes for any message
            // code the switch does not handle.
            dismissProgress();
            switch (message.what){
                case HandlerConstant.REQUST_ERROR:// 网络请求失败
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.QUALIFICATION_SUCCESS:// 实名认证结果
                    HttpBaseBean result = (HttpBaseBean) message.obj;
                    // A null reply shows nothing, but the dialog is already closed, so the user
                    // can submit again.
                    if (result!=null){
                        if (result.isSussess()){
                            // Sets status 1 on the application-wide user bean, so other screens
                            // reading MyApplication.userBean see the change. With no user bean,
                            // the screen still finishes.
                            if (MyApplication.userBean!=null)
                                MyApplication.userBean.setStatus(1);
                            finish();
                        }else {
                            showLongToast(result.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_qualification);
        initViews();
    }

    private void initViews() {
        ClickTextView next = findViewById(R.id.btn_aq_next);
        TextView bitch = findViewById(R.id.tv_aq_des);
        next.setText(getString(R.string.commit));
        bitch.setText(getString(R.string.To_ensure_your_account_security_please_make_a_real_name_authentication));
        final EditText name = findViewById(R.id.et_aq_name);
        final EditText identity = findViewById(R.id.et_aq_identity_code);
        EditText choose = findViewById(R.id.et_aq_identity);
        // The ID-type field is display-only: since it can be neither clicked nor focused, it never
        // opens the keyboard.
        choose.setClickable(false);
        choose.setFocusable(false);

        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // setBackground needs API 16, so this annotation lets the call compile on a lower
            // minimum SDK level.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {/*获取焦点*/
                // A focused field gets the qualification_normal drawable and a blurred field gets
                // qualification_pressed, which is the opposite of what the names suggest.
                if (hasFocus)
                    name.setBackground(getResources().getDrawable(R.drawable.qualification_normal));
                else
                    name.setBackground(getResources().getDrawable(R.drawable.qualification_pressed));
            }
        });

        identity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    identity.setBackground(getResources().getDrawable(R.drawable.qualification_normal));
                else
                    identity.setBackground(getResources().getDrawable(R.drawable.qualification_pressed));
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {/*下一步的点击事件*/
                // Both values are trimmed, so input that is only spaces, such as "   ", counts as
                // empty and fails the checks below.
                String userName = name.getText().toString().trim();
                String userIdentityCode = identity.getText().toString().trim();
                // The checks run in order, and the first failure stops the submit, so at most one
                // toast and one shake appear per click. For example, an empty name with a filled
                // ID only shakes the name field.
                if (TextUtils.isEmpty(userName)){
                    showLongToast(getString(R.string.please_enter_your_name));
                    name.startAnimation(AppUtils.shakeAnimation());
                }else if (AppUtils.containsEmoji(userName)){
                    showLongToast(getString(R.string.name_does_not_support_emoticons));
                    name.startAnimation(AppUtils.shakeAnimation());
                }else if (TextUtils.isEmpty(userIdentityCode)){
                    showLongToast(getString(R.string.please_print_id_number));
                    identity.startAnimation(AppUtils.shakeAnimation());
                }else {
                    // handler dismisses this dialog whatever the reply is.
                    showProgress(getString(R.string.real_name_authentication));
                    // 实名认证
                    IdentityApi.verifyIdentity(userName,userIdentityCode,handler);
                }
            }
        });
        findViewById(R.id.lin_ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears handler as the activity goes away, because its handler shows toasts and calls
        // finish on this activity.
        removeHandlerCallbacks(handler);
    }
}
