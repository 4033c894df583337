/*
 * Shows a red packet the user has just received and adds its amount to the cached user's red
 * packet balance. It also offers a link to the red bag list and a back button. The amount arrives
 * as the double extra "redMoney", defaulting to 0, and it is divided by 100 for both the balance
 * and the display.
 */
package net.brarinex.easywalking.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.AppUtils;

/**
 * 获得绑定红包
 */
public class RedPackageActivity extends MBaseActivity {
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_red_package);
        initViews();
    }

    private void initViews() {
        Intent data = getIntent();
        double redMoney = data.getDoubleExtra("redMoney", 0);
        if(MyApplication.userBean!=null && !restored){//红包余额赋值
            // Adds the new red packet to the cached balance in yuan, e.g. 500 cents adds 5.0. It
            // is skipped when no user is cached or the activity is being recreated.
            double redBalance=MyApplication.userBean.getRedcarBalance()+redMoney/100;
            MyApplication.userBean.setRedcarBalance(redBalance);
        }
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.My_red_packets));
        ((TextView) findViewById(R.id.tv_arp_money)).setText(AppUtils.formatMoney(redMoney / 100)+"");
        findViewById(R.id.tv_arp_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's red bag list; this screen stays on the back stack underneath
                // it.
                openActivity(context, MyRedBagActivity.class);
            }
        });
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
