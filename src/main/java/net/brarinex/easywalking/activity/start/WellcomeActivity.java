/*
 * Splash screen that starts two background requests and then moves on after a fixed delay. The
 * user-info request is sent only when an auth_token is stored, and its reply rewrites or clears
 * the stored tokens. A successful advert reply is cached in prefs under "abvert". After 2500 ms
 * the posted jumpRunnable opens MainActivity when the intent's type is 1 (set by GuideActivity),
 * or AbvertActivity otherwise. A request error or a null advert reply cancels that runnable and
 * goes straight to MainActivity.
 */
package net.brarinex.easywalking.activity.start;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.AdvertApi;
import net.brarinex.easywalking.api.UserApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.constant.HandlerConstant;

/**
 * 欢迎界面
 */
public class WellcomeActivity extends MBaseActivity {

    /**
     * Kept so goToMain can remove it; without removal the delayed jump would also open a screen
     * after goToMain already opened MainActivity.
     */
    private Runnable jumpRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        refreshUserInfo();//用户消息刷新
        AdvertApi.fetchAdvert(handler);//请求全屏广告
        // The 2500 ms jump runs unless a failed reply opens the main screen first, so user info
        // and advert replies can still arrive after this activity finishes.
        handler.postDelayed(jumpRunnable = new Runnable() {
            public void run() {//第一次打开跳mainActivity,不是第一打开跳转Advern
                // A missing extra reads as 0 and leads to the advert screen; only type 1 skips it.
                if (getIntent().getIntExtra("type", 0) == 1) {
                    openActivity(context, MainActivity.class);
                } else {//广告页
                    openActivity(context, AbvertActivity.class);
                }
                finish();
            }
        }, 2500);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // A missing or empty token skips the request, so no LOGIN_SUCCESS message arrives.
        String auth_token = MyApplication.prefs.getString("auth_token");
        if (!TextUtils.isEmpty(auth_token)) {
            UserApi.getUserInfo(auth_token, handler);
        }
    }

    /**
     * 跳转到MainActivity
     */
    private void goToMain() {
        // The pending jump is removed before opening MainActivity so that only one screen is
        // launched.
        handler.removeCallbacks(jumpRunnable);
        openActivity(getApplicationContext(), MainActivity.class);
        finish();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // An error from either request, including user info, skips the advert screen.
                case HandlerConstant.REQUST_ERROR://请求失败
                    goToMain();
                    break;
                case HandlerConstant.LOGIN_SUCCESS://获取用户信息
                    UserInfoBean userInfo = (UserInfoBean) msg.obj;
                    if (userInfo != null) {
                        // An unsuccessful reply clears both tokens, so later reads of auth_token
                        // find none; a null reply leaves them untouched.
                        if (userInfo.isSussess()) {
                            MyApplication.prefs.put("access_token", userInfo.getData().getAccess_token());
                            MyApplication.prefs.put("auth_token", userInfo.getData().getAuth_token());
                        } else {
                            MyApplication.prefs.remove("access_token");
                            MyApplication.prefs.remove("auth_token");
                        }
                    }
                    break;
                case HandlerConstant.GETABVERT_SUCCESS://获取广告信息
                    Abvert abvert = (Abvert) msg.obj;
                    // Only a null reply jumps early. A non-null but unsuccessful reply caches
                    // nothing and lets the 2500 ms jump proceed.
                    if (abvert == null) {
                        goToMain();
                    } else {
                        if (abvert.isSussess()) {
                            MyApplication.prefs.put("abvert", abvert);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the map SDK is set up and uses GCJ-02 coordinates before any
        // later screen needs it.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }
}
