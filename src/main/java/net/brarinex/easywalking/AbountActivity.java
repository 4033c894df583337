/*
 * Shows the about screen: a fixed header title, the installed app's version name read from the
 * package manager, and a back control that closes the screen. When Constant.upload_path holds
 * text, the description line is hidden and an update row appears. Its button starts the
 * DownLoadVersion service and tells the user the download continues in the background.
 */
package net.brarinex.easywalking;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.service.DownLoadVersion;
import net.brarinex.easywalking.utils.Constant;

public class AbountActivity extends MBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can no longer be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        TextView tvHead = (TextView) findViewById(R.id.tv_head);
        tvHead.setText(R.string.leftmenu_aboutus);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.lin_aa_update);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_back);
        TextView tvDes = (TextView) findViewById(R.id.tv_aa_des);
        // A null or empty upload_path leaves the description showing and the update row at its
        // layout-defined visibility, with no listener on the update button.
        if (!TextUtils.isEmpty(Constant.upload_path)) {
            tvDes.setVisibility(View.GONE);
            rel.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_aa_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DownLoadVersion.class);
                    startService(intent);
                    showShortToast("已转入后台下载安装!");
                }
            });
        }

        try {
            PackageManager manager = getPackageManager();
            // Flag 0 asks for no optional package data, since only versionName is used. If the
            // lookup fails, the version view keeps its layout text.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
