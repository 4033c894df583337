/*
 * Shows the card amount and the sale amount of a redeemed recharge code, passed in as the
 * serializable extra "RechargeCodeBean". Each amount is followed by the unit string, and the
 * screen closes when the OK button is tapped.
 */
package net.brarinex.easywalking.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.RechargeCode;

public class RechargeSuccessActivity extends MBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_ok);
        initViews();
    }

    private void initViews() {
        final TextView moneyText = (TextView) findViewById(R.id.tv_aro_money);
        final TextView moneySaleText = (TextView) findViewById(R.id.tv_aro_money2);
        Bundle bundle = getIntent().getExtras();
        // When there are no extras or no bean, both text views keep the text the layout gives
        // them, and only the OK button works.
        if(bundle!=null){
            RechargeCode.RechargeCodeBean rechargeCodeBean = (RechargeCode.RechargeCodeBean) bundle.getSerializable("RechargeCodeBean");
            if(rechargeCodeBean!=null){
                moneyText.setText(rechargeCodeBean.getCardAmount() + getString(R.string.primary));
                moneySaleText.setText(rechargeCodeBean.getSaleAmount() + getString(R.string.primary));

            }
        }
        View okButton=findViewById(R.id.btn_qro);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
