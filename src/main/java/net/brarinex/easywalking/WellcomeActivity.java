/*
 * Splash screen that requests an advert descriptor and, if an auth token is stored, exchanges it
 * for fresh tokens, with both replies arriving as messages on handler. A 10-second CountDownTimer
 * that ticks every 100 ms lowers delayMillis from 2000 toward 0, so when startMain runs, only the
 * unused part of the two-second minimum is still waited. startMain then routes to GuideActivity if
 * the guide flag for the current version name is unset, to AbvertActivity if the advert image file
 * already exists, and otherwise to MainActivity. A missing image is downloaded on a background
 * thread, and isAbvert stays false for this launch.
 */
package net.brarinex.easywalking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.http.AbvertHttp;
import net.brarinex.easywalking.http.LoginHttp;
import net.brarinex.easywalking.utils.FileUtils;
import net.brarinex.easywalking.utils.Util;

public class WellcomeActivity extends MBaseActivity {

    /**
     * Remaining splash wait in milliseconds, passed to postDelayed when startMain runs.
     */
    private long delayMillis = 2000;
    private Abvert abvert;
    /**
     * Set only by advertising(), and true only when the advert image file already exists locally.
     */
    private boolean isAbvert = false;
    CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 2000 is a multiple of 100, so after 20 ticks (about two seconds) this reaches
            // exactly 0 and stays there.
            if (delayMillis > 0) {
                delayMillis = delayMillis - 100;
            }
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both requests start together. The advert reply only affects routing if it arrives before
        // the delayed runnable in startMain reads isAbvert.
        AbvertHttp.getAbvert(handler);
        getAccess_token();
        countDownTimer.start();
    }


    private void getAccess_token() {
        String auth_token = MyApplication.spUtil.getString("auth_token");
        if (!TextUtils.isEmpty(auth_token)) {
            LoginHttp.getAccessToken(auth_token, handler);
        } else {
            startMain();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 20000 carries the advert, 10002 carries the token exchange result, and 10000 goes
            // straight to startMain without touching tokens.
            switch (msg.what) {
                case 20000:
                    abvert = (Abvert) msg.obj;
                    advertising(abvert);
                    break;
                case 10002:
                    UserInfoBean userBean = (UserInfoBean) msg.obj;
                    //token 无效
                    if (userBean.getCode() == 404) {
                        startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // New tokens are stored only on success; either way the app continues
                        // through startMain.
                        if (userBean.isSussess()) {
                            MyApplication.spUtil.addString("access_token", userBean.getData().getAccess_token());
                            MyApplication.spUtil.addString("auth_token", userBean.getData().getAuth_token());
                        }
                        startMain();
                    }
                    break;
                case 10000:
                    startMain();
                    break;
            }
        }
    };

    private void startMain() {
        // Cancelling freezes delayMillis. For example, a reply after 600 ms leaves 1400 ms, so the
        // splash still lasts about two seconds in total.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is keyed by the version name, so a version name with no stored flag
                // sends the user to the guide first.
                boolean isGuide = MyApplication.spUtil.getBoolean(Util.getVersionName(WellcomeActivity.this));
                if (!isGuide) {
                    setClass(getApplicationContext(), GuideActivity.class);
                } else {
                    if (isAbvert) {
                        //开启广告画面
                        Intent intent = new Intent(WellcomeActivity.this, AbvertActivity.class);
                        intent.putExtra("extra_data", abvert);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abvert_in, R.anim.abvert_out);
                    } else {
                        setClass(getApplicationContext(), MainActivity.class);
                    }
                }
                finish();
            }
        }, delayMillis);
    }

    /**
     * Runs on a separate thread because Glide's get() blocks until the bitmap loads. The image is
     * fetched at original size without disk caching and saved under the name derived from its
     * address; any failure is only printed.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            try {
                //先删除广告
                FileUtils.deleteAbvert();
                String s = FileUtils.getFileName(abvert.getData().getImgAddress());
                Bitmap  bitmap  =  Glide.with(getApplicationContext()).load(abvert.getData().getImgAddress()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                FileUtils.saveBitmap(s,bitmap);
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    };

    private void advertising(Abvert abvert) {
        // Only a successful reply whose image address yields a non-empty file name is considered
        // further.
        if (abvert.isSussess()) {
            String fileName = FileUtils.getFileName(abvert.getData().getImgAddress());
            if (!TextUtils.isEmpty(fileName)) {
                boolean b = FileUtils.fileExists(FileUtils.abvertPath + fileName);
                isAbvert = b;
                if (!isAbvert) {
                    //下载广告图片
                    new Thread(runnable).start();
                }
            }
        }
    }
}
