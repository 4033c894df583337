/*
 * Intro image the user can leave only through its button, since onBackPressed does nothing. When
 * the intent has no "type" extra or type 0, it records in prefs that the main screen has been
 * opened, stores the current version code and shows the first-open image. Any other type keeps the
 * layout's own image.
 */
package net.brarinex.easywalking.activity.start;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.AppUtils;

/**
 * 第一个主要的活动
 */
public class FirstMainActivity extends MBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_first);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView imageView = (ImageView) findViewById(R.id.img_af);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {//开启此页面
            MyApplication.prefs.putBoolean("is_open_main", true);//设置首次开启app
            // The version code saved here lets later launches compare against the installed
            // version.
            MyApplication.prefs.put("savedVersion", AppUtils.getVersionCode(this));
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.first_open_main));
        }
        findViewById(R.id.img_af_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty so the back key cannot dismiss the screen; only the button calls finish.
     */
    @Override
    public void onBackPressed() {//不可对后退按钮进行响应
    }
}
