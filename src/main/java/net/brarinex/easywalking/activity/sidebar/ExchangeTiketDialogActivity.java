/*
 * Sends a ride-coupon exchange request and reports the outcome. Cancel just closes the screen, and
 * exchange calls RewardApi with handler. The handler shows a success toast and finishes when the
 * reply's isData() is true, or shows a failure toast when it is false or the request failed.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.ExchangeTiketBean;

public class ExchangeTiketDialogActivity extends MBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_tiket_dialog);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_exchange).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap sends a new request, and the reply is delivered to handler.
                RewardApi.exchangeRideCoupon(handler);
            }
        });
    }


    /**
     * Created without a looper, so replies run on the main thread that built the activity;
     * returning false still lets Handler.handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20085: // exchange request answered
                    // msg.obj is cast to ExchangeTiketBean, and isData() alone decides success.
                    ExchangeTiketBean exchangeTiketBean = (ExchangeTiketBean) msg.obj;
                    if (exchangeTiketBean.isData()) {
                        showLongToast("兑换成功");
                        finish();
                    } else {
                        showLongToast("兑换失败");
                    }
                    break;
                case 20086: // exchange request failed
                    showLongToast("兑换失败");
                    break;


            }
            return false;
        }
    });

}
