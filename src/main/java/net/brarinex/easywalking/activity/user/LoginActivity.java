/*
 * Logs the user in with a phone number and an SMS code. Sending a code stores a stop time 60
 * seconds ahead and starts a one-second Timer. Its background ticks post messages 1 and 2 to the
 * handler, which alone updates the send button. checkTime reads the stored stop time on create, so
 * reopening the screen resumes the wait instead of re-enabling the button. A successful login goes
 * through loginSuccess, which stores the tokens and user JSON, updates the shared user, broadcasts
 * the change and opens the main screen.
 */
package net.brarinex.easywalking.activity.user;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.api.UserApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Login;
import net.brarinex.easywalking.constant.HandlerConstant;

public class LoginActivity extends MBaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Timer mTimer;
    /**
     * Seconds left in the countdown. It is set from the SMS reply or from checkTime, and the timer
     * thread counts it down.
     */
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, so it follows super.onCreate but precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
        // Runs after initView so that tvSendCode exists before the first countdown message reaches
        // the handler.
        checkTime();
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_login_cancel);
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etCode = (EditText) findViewById(R.id.et_login_code);
        tvSendCode = (TextView) findViewById(R.id.tv_login_sendCode);
        TextView tvLogin = (TextView) findViewById(R.id.tv_login_submit);
        TextView tvService = (TextView) findViewById(R.id.tv_login_service);


        // The markup only colours the agreement words; the whole TextView is the click target.
        tvService.setText(Html.fromHtml("注册即代表同意<font color='#6B97D7'>服务协议<font>"));
        tvCancel.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvService.setOnClickListener(this);

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // setBackground is API 16 (JELLY_BEAN), which this annotation declares for the lint
            // check.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etPhone.setBackground(getResources().getDrawable(R.mipmap.login_press));
                } else {
                    etPhone.setBackground(getResources().getDrawable(R.mipmap.login_noml));
                }
            }
        });

        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etCode.setBackground(getResources().getDrawable(R.mipmap.login_press));
                } else {
                    etCode.setBackground(getResources().getDrawable(R.mipmap.login_noml));
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length is exactly 6, so text that jumps straight past 6
                // characters never calls hideKeyboard.
                if (s.toString().length() == 6) {
                    hideKeyboard(etCode);
                }
            }
        });
        // Pre-fills the last known mobile number and puts the cursor at its end.
        if (MyApplication.userBean != null) {
            etPhone.setText(MyApplication.userBean.getMobile());
            etPhone.setSelection(etPhone.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_cancel:
                finish();
                break;
            case R.id.tv_login_sendCode:
                String phone = etPhone.getText().toString().trim();
                // Only emptiness is checked before the request is sent.
                if (TextUtils.isEmpty(phone)) {
                    showShortToast(getString(R.string.p_set_phone));
                    return;
                }
                showProgress("获取验证码");
                // The countdown starts only when the handler gets a successful reply, not on the
                // click itself.
                UserApi.sendSmsCode(phone, "1", handler);
                break;
            case R.id.tv_login_service:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.tv_login_submit:
                String phone2 = etPhone.getText().toString().trim();
                String code2 = etCode.getText().toString().trim();

                if (TextUtils.isEmpty(phone2)) {
                    showShortToast(getString(R.string.p_set_phone));
                    return;
                }
                // An empty code is rejected here, but length is not checked; the six-character
                // watcher only hides the keyboard.
                if (TextUtils.isEmpty(code2)) {
                    showShortToast("请输入验证码！");
                    return;
                }
                showProgress("登录中");
                UserApi.loginBySms(phone2, code2, handler);
                break;
        }
    }

    /**
     * http请求结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.Get_SMS_SUCCESS: // 获取验证码http请求结果
                    dismissProgress();
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean != null) {
                        if (httpBaseBean.isSussess()) {
                            // Stores the end of the 60-second wait as epoch milliseconds text,
                            // e.g. a current time of 1,000,000 gives "1060000", so checkTime can
                            // resume it later.
                            MyApplication.prefs.putString("stoptime", String.valueOf(System.currentTimeMillis() + 60000));
                            time = 60;
                            startTime();
                        } else {
                            showShortToast(httpBaseBean.getMsg());
                        }
                    }
                    break;
                // Timer ticks run on a background thread, so the button text and clickability
                // change only here, on the main thread.
                case 1: // 设置发送按钮状态
                    tvSendCode.setClickable(false);
                    tvSendCode.setText(time + "秒");
                    break;
                case 2: // 清除定时任务
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    tvSendCode.setClickable(true);
                    tvSendCode.setText(R.string.get_code);
                    // Resetting to 0 makes checkTime compute a negative wait and skip the timer
                    // next time.
                    MyApplication.prefs.putString("stoptime", String.valueOf(0));
                    break;
                case HandlerConstant.LOGIN_SUCCESS: // 登录http请求结果
                    Login userBean = (Login) msg.obj;
                    // On failure the dialog is dismissed here; on success loginSuccess dismisses
                    // it after starting the main screen.
                    if (userBean.isSussess()) {
                        loginSuccess(userBean);
                    } else {
                        dismissProgress();
                        showShortToast(userBean.getMsg());
                    }
                    break;
                case HandlerConstant.REQUST_ERROR: // http 访问出错
                    dismissProgress();
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    /**
     * 登录成功
     *
     * @param userBean
     */
    private void loginSuccess(Login userBean) {
        MyApplication.prefs.putString("access_token", userBean.getData().getAccess_token());
        MyApplication.prefs.putString("auth_token", userBean.getData().getAuth_token());
        // Serialized before the divisions below, so the stored JSON keeps the server's raw units
        // while the in-memory copy is scaled; moving this after them would store the scaled
        // figures.
        MyApplication.prefs.putString("userBean", MyApplication.gson.toJson(userBean.getData()));
        MyApplication.userBean = userBean.getData();
        // Money fields are divided by 100, e.g. 1250 becomes 12.5.
        MyApplication.userBean.setBalance(MyApplication.userBean.getBalance() / 100.0);
        MyApplication.userBean.setNormalBalance(MyApplication.userBean.getNormalBalance() / 100.0);
        MyApplication.userBean.setSaleBalance(MyApplication.userBean.getSaleBalance() / 100.0);
        MyApplication.userBean.setRedPacketBalance(MyApplication.userBean.getRedPacketBalance() / 100.0);
        MyApplication.userBean.setScenicBalance(MyApplication.userBean.getScenicBalance() / 100.0);
        MyApplication.userBean.setCardBalance(MyApplication.userBean.getCardBalance() / 100.0);
        // Distance is divided by 10000 instead, e.g. 25000 becomes 2.5.
        MyApplication.userBean.setTotalKm(MyApplication.userBean.getTotalKm() / 10000.0);
        MyApplication.userBean.setRedcarBalance(MyApplication.userBean.getRedcarBalance() / 100.0);

        // Tells the main screen (ACTION_LOGIN_SUCCESS) that the user changed.
        Intent intent = new Intent("net.brarinex.adminapp.ACTION_LOGIN_SUCCESS");
        sendBroadcast(intent);

        // 跳转到主页面
        openActivity(getApplicationContext(), MainActivity.class);
        dismissProgress();
        finish();
    }

    /**
     * 开始验证码倒计时
     */
    private void startTime() {
        mTimer = new Timer();
        // With a delay of 0 the first tick is immediate, so a 60-second wait shows 59 at once.
        // Once time reaches 0, each tick posts 2, which cancels the timer.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (time <= 0) {
                    handler.sendEmptyMessage(2);
                } else {
                    time--;
                    handler.sendEmptyMessage(1);
                }
            }
        }, 0, 1000);
    }

    /**
     * 页面恢复时检查发送验证码的时间
     */
    private void checkTime() {
        String stoptime = MyApplication.prefs.getString("stoptime");
        if (!TextUtils.isEmpty(stoptime)) {
            // Parsed as a double because the value is stored as text. The cast truncates, e.g.
            // 45,500 ms left gives 45 seconds, and a stop time in the past gives a value that is
            // not positive, so no timer starts.
            int t = (int) ((Double.parseDouble(stoptime) - System.currentTimeMillis()) / 1000);
            if (t > 0) {
                time = t;
                startTime();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching the handler after the screen is gone. The stored
        // stop time is kept, so reopening the screen resumes the countdown.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroy();
    }
}
