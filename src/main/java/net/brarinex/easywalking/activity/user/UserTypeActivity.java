/*
 * Shows the signed-in user's type screen from the shared MyApplication.userBean: a masked phone
 * number, a large avatar loaded with Glide, the type description in green, and the type weight
 * after the biking price label. When userBean is null, the text views and the image keep whatever
 * the layout defines. The back row finishes the activity.
 */
package net.brarinex.easywalking.activity.user;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;

public class UserTypeActivity extends MBaseActivity{

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_type);
        initView();
    }

    private void initView() {
        TextView tvHead = (TextView)findViewById(R.id.tv_head);
        tvHead.setText(getString(R.string.type_of_user));

        ImageView imgAut = (ImageView) findViewById(R.id.img_aut);
        TextView tvAutPhone = (TextView) findViewById(R.id.tv_aut_phone);
        TextView tvAutLevel = (TextView) findViewById(R.id.tv_aut_type);
        TextView tvAutMoney = (TextView) findViewById(R.id.tv_aut_money);
        if (MyApplication.userBean != null) {
            String phone = MyApplication.userBean.getMobile();
            if (!TextUtils.isEmpty(phone)) {
                // Keeps the first three and last four characters, so 13812345678 shows as
                // 138****5678.
                tvAutPhone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            }
            // Glide is given the application context, so the image load is tied to the application
            // rather than to this activity's lifecycle.
            Glide.with(getApplicationContext()).load(MyApplication.userBean.getBigImage())
                    .into(imgAut);
            // fromHtml turns the font tag into a colored span, so only the type description is
            // drawn in green.
            tvAutLevel.setText(Html.fromHtml(getString(R.string.hello_your_user_type_is) + "<font color='#00AD66'>" + MyApplication.userBean.getTypeDesc() + "</font>"));
            tvAutMoney.setText(getString(R.string.your_current_biking_price_is) + MyApplication.userBean.getTypeWeight());
        }

        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
