/*
 * Settings screen with back, three web-page entries, an advert banner and logout. All clicks go
 * through one onClick. The page entries open WebViewActivity with a numeric type extra, and the
 * banner opens OtherAdvertWebViewActivity with a fixed url. Logout first asks for confirmation in
 * a MessageDialog, then clears the stored tokens and restarts at LoginActivity in a fresh task.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.view.MessageDialog;

public class SettingActivity extends MBaseActivity implements OnClickListener {

    /**
     * Kept as a field so the confirm listener can dismiss the dialog it belongs to.
     */
    private MessageDialog confirmDialog;
    private String bannerUrl = "http://m.sharedride.example/app/benner9.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.setting));
        LinearLayout lin_back = (LinearLayout) findViewById(R.id.lin_back);
        RelativeLayout rel_about_us = (RelativeLayout) findViewById(R.id.rel_about_us);
        RelativeLayout rel_user_argument = (RelativeLayout) findViewById(R.id.rel_user_argument);
        RelativeLayout rel_charge_argument = (RelativeLayout) findViewById(R.id.rel_charge_argument);

        ImageView advertImage = (ImageView) findViewById(R.id.advert2setting);
        // Glide loads the remote banner image into the view in the background.
        Glide.with(this).load(bannerUrl).into(advertImage);
        advertImage.setOnClickListener(this);


        lin_back.setOnClickListener(this);
        rel_about_us.setOnClickListener(this);
        rel_user_argument.setOnClickListener(this);
        rel_charge_argument.setOnClickListener(this);
        findViewById(R.id.cd_log_out).setOnClickListener(this);
    }

    /**
     * Shared by the click branches. rel_about_us replaces it with a new Intent, while the
     * agreement, charge and banner branches only change its class and add extras, so extras from
     * earlier clicks remain on it. For example, tapping the banner after rel_user_argument sends
     * type 5 along with the url.
     */
    Intent intent = new Intent();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.rel_about_us:

                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 20);
                startActivity(intent);
                break;
            case R.id.rel_user_argument:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("type", 5);

                startActivity(intent);
                break;
            case R.id.rel_charge_argument:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;

            case R.id.cd_log_out:
                // 退出当前账户
                confirmDialog = new MessageDialog(this, getString(R.string.confirm_to_quit_current_account),
                        getString(R.string.confirm), getString(R.string.cancel), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 退出当前用户
                        confirmDialog.dismiss();
                        // Removing both tokens logs the user out locally; NEW_TASK with CLEAR_TASK
                        // then empties the task, so back cannot return to signed-in screens.
                        MyApplication.prefs.remove("access_token");
                        MyApplication.prefs.remove("auth_token");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // routeRecording is reset to 0 as part of logout, before this screen
                        // finishes.
                        AppConfig.routeRecording = 0;
                        finish();
                    }
                }, null);
                confirmDialog.show();
                break;

            case R.id.advert2setting:
                intent.setClass(this, OtherAdvertWebViewActivity.class);
                intent.putExtra("url", "http://m.sharedride.example/app/link9.html");
                startActivity(intent);
                break;

        }
    }

}
