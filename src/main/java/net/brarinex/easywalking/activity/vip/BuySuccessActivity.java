/*
 * Confirms a completed VIP purchase. It takes the VipInfo passed as the "VipInfo" intent extra and
 * shows its expiry date, and both the back text and the back row close the screen.
 */
package net.brarinex.easywalking.activity.vip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.VipInfo;

public class BuySuccessActivity extends MBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_success);
        initView();
    }

    @SuppressLint("SimpleDateFormat")
    private void initView() {
        VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("VipInfo");
        ((TextView)findViewById(R.id.tv_head)).setText("购买成功");
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        // Without the extra, tv_time keeps its layout text.
        if (vipInfo != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The expiry time arrives as a string of epoch milliseconds. Long.valueOf parses it,
            // and SimpleDateFormat formats the resulting Number as a date in the device time zone.
            String expireTime = format.format(Long.valueOf(vipInfo.getData().getExpireTime()));
            tvTime.setText("悦途出行VIP年会员将于" + expireTime + "到期");
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
