/*
 * Shows the about screen: a header title, the installed app version read from the package manager,
 * a back control that closes the screen, and an update-check button that is wired up only when the
 * app config allows it.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUpdater;

public class AboutUsActivity extends MBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        initView();

    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.tv_head);
        final TextView tv_version = (TextView) findViewById(R.id.tv_version);
        RelativeLayout lin_aa_update = (RelativeLayout) findViewById(R.id.lin_aa_update);
        LinearLayout lin_back = (LinearLayout) findViewById(R.id.lin_back);

        textView.setText(R.string.leftmenu_aboutus);
        // When the flag is false, the update row keeps whatever visibility the layout gives it and
        // its button gets no listener.
        if (AppConfig.showUpdate) {
            lin_aa_update.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_aa_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AppUpdater().checkUpdate(AboutUsActivity.this);
                }
            });
        }
        // 获取软件版本号，
        try {
            // Reads this app's own package info, so a version name of 1.2 shows as V1.2; if the
            // lookup fails, the text view keeps its layout text.
            tv_version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
