/*
 * Full-screen advert shown before the main screen. It needs an Abvert passed as the "extra_data"
 * extra; without it, or without its data, the screen closes at once. Otherwise the advert image is
 * loaded from a local file and a four-second countdown labels the skip button. The skip button,
 * the countdown reaching 1, and a tap on an image that has a link each cancel the timer and call
 * setClass for MainActivity. The tap also opens WebViewActivity on the link.
 */
package net.brarinex.easywalking;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.utils.FileUtils;

public class AbvertActivity extends MBaseActivity {

    private TextView tv_close;
    private ImageView iv_abvert;
    private Abvert abvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_abvert);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        abvert = (Abvert) getIntent().getSerializableExtra("extra_data");
        if (abvert == null || abvert.getData() == null) {
            this.finish();
        } else {
            initView();
            showAbvert();
            // Started only after initView, because onTick writes to tv_close and would fail while
            // it is still null.
            countDownTimer.start();
        }
    }

    Handler handler = new Handler();
    int countdown = 0;

    /**
     * Ticks every second over 4000 ms. onTick truncates the remaining milliseconds, so 1500 ms
     * left shows 1. At that tick the screen closes, about a second before the timer's own end, and
     * onFinish does nothing.
     */
    CountDownTimer countDownTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdown = (int) (millisUntilFinished / 1000);
            tv_close.setText(countdown + " 跳过");
            if (countdown == 1) {
                finishActivity();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    private void initView() {
        tv_close = (TextView) findViewById(R.id.tv_close);
        iv_abvert = (ImageView) findViewById(R.id.iv_abvert);

        iv_abvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty address makes the tap do nothing, and the countdown keeps
                // running.
                String urlAdress = abvert.getData().getAddress();
                if (!TextUtils.isEmpty(urlAdress)) {
                    countDownTimer.cancel();
                    setClass(getApplicationContext(), MainActivity.class);
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("address", urlAdress);
                    intent.putExtra("type", 9);
                    intent.putExtra("title", abvert.getData().getTitle());
                    startActivity(intent);
                    finish();
                }
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    private void finishActivity() {
        // Cancelled first so no later tick can call this method a second time. The transition
        // override follows finish so the closing uses the advert animations.
        countDownTimer.cancel();
        setClass(getApplicationContext(), MainActivity.class);
        finish();
        overridePendingTransition(R.anim.abvert_in, R.anim.abvert_out);
    }

    private void showAbvert() {
        // Reads the image from abvertPath, under the file name FileUtils derives from the advert's
        // image address, rather than from the network. Disk caching is off, so Glide reads the
        // file each time.
        String fileName = FileUtils.getFileName(abvert.getData().getImgAddress());
        String path = FileUtils.abvertPath + fileName;
        File file = new File(path);
        Glide.with(getApplicationContext())
                .load(file)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv_abvert);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks if the screen is left another way, such as the back key.
        countDownTimer.cancel();
        super.onDestroy();
    }


}
