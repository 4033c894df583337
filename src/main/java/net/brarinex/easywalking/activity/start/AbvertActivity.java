/*
 * Full-screen advert shown for a short countdown before the main screen. onCreate loads the advert
 * image and starts a CountDownTimer whose ticks update the skip label. The timer running out, a
 * tap on skip and a tap on the image each lead to MainActivity and finish this screen. Each manual
 * exit cancels the timer first so onFinish cannot open MainActivity a second time, and onDestroy
 * cancels it again.
 */
package net.brarinex.easywalking.activity.start;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.webview.AbvertWebViewActivity;

/**
 * 广告页面
 */
public class AbvertActivity extends MBaseActivity {
    private ImageView advertImageView;              //广告图片
    private TextView skipTextView;                   //倒计时
    /**
     * The extra 50 ms makes the first tick read 3: 3050 / 1000 = 3, whereas a first tick arriving
     * just under 3000 ms would give 2.
     */
    private long countDownMillis = 3050;             //倒计时时长
    private CountDownTimer countDownTimer;            //倒计时
    int secondsLeft = 0;                            //剩余时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_abvert);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        startCountDown();
    }

    /**
     * 包含了控件的初始化和各个控件的监听事件
     */
    private void initViews() {
        skipTextView = (TextView) findViewById(R.id.tv_close);            //关闭
        advertImageView = (ImageView) findViewById(R.id.iv_abvert);      //广告图片
        //通过Glide加载
        Glide.with(context).load("http://www.cycleshare.example/app/guanggao.jpg").into(advertImageView);
        advertImageView.setOnClickListener(new View.OnClickListener() {
            //广告图片点击事件
            @Override
            public void onClick(View v) {
                // MainActivity is opened before the advert web view so that backing out of the
                // advert lands on the main screen.
                countDownTimer.cancel();//图像点击事件后，其跳转页面不会执行倒计时
                openActivity(context, MainActivity.class);
                openActivity(context, AbvertWebViewActivity.class);
                finish();
            }
        });
        //跳过点击事件
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                goToMain();
            }
        });
    }

    /**
     * 开始倒计时的
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2400 ms left shows as 2.
                secondsLeft = (int) (millisUntilFinished / 1000);//设置有多少秒
                skipTextView.setText(secondsLeft + getString(R.string.skip));
            }

            @Override
            public void onFinish() {
                goToMain();
            }
        };
        countDownTimer.start();
    }

    /**
     * 跳转到主页面
     */
    private void goToMain() {
        openActivity(getApplicationContext(), MainActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from opening MainActivity after this screen has already
        // been destroyed by some other route.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
