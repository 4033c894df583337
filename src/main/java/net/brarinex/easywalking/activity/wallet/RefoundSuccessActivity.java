/*
 * Shows the screen that confirms a balance refund request was accepted. The header is set to the
 * wallet refund title, and both controls on it simply close the screen.
 */
package net.brarinex.easywalking.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;

/**
 * 余额退款申请成功
 */
public class RefoundSuccessActivity extends MBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_refound_success);
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.wallet_refund));
        // A single listener is shared, so the OK button and the back area always behave the same
        // way.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.btn_refound_ok).setOnClickListener(close);
        findViewById(R.id.lin_back).setOnClickListener(close);
    }
}
