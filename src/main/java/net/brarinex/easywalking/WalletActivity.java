/*
 * Shows the wallet screen with the balance, a split of recharged versus promotional amounts, the
 * deposit status, and the red-packet and scenic-spot card balances, all read from
 * MyApplication.userBean. onCreate binds the views, registers a receiver for "update_user_info"
 * broadcasts and fills the fields once. Each matching broadcast fills them again, and onResume
 * calls getUserInfo(this) on every return to the screen. Taps close the screen, open other
 * screens, or show and hide a tips panel.
 */
package net.brarinex.easywalking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.base.MBaseActivity;

public class WalletActivity extends MBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_tips;
    private TextView tvMoney;
    private TextView tvTips;
    private TextView tvYajin;
    private TextView tvRedMoney;
    private TextView tvScenic;
    /**
     * Each optional balance has a separate view plus a row container, and setView always shows or
     * hides the two together.
     */
    private View view_red_packet;
    private View rl_red_packet;
    private View view_scenic_spot;
    private View rl_scenic_spot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet);
        // initView must run before updateData, because updateData writes into the TextView fields
        // that initView assigns; in the other order the first setText would throw
        // NullPointerException.
        initView();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so keep the two calls matched.
        register();
        updateData();
    }

    private void register() {
        //注册消息
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("update_user_info");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    private void initView() {
        ((TextView) findViewById(R.id.tv_head)).setText("钱包");
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_back);
        ImageView imgRecharge = (ImageView) findViewById(R.id.img_aw);
        RelativeLayout relNo = (RelativeLayout) findViewById(R.id.rel_aw_nopay);
        tvMoney = (TextView) findViewById(R.id.tv_aw_balance);
        tvYajin = (TextView) findViewById(R.id.tv_is_yajin);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvRedMoney = (TextView) findViewById(R.id.tv_red_packet_number);
        tvScenic = (TextView) findViewById(R.id.tv_scenic_spot_number);
        linBack.setOnClickListener(this);
        imgRecharge.setOnClickListener(this);
        relNo.setOnClickListener(this);
        findViewById(R.id.rl_is_yajin).setOnClickListener(this);
        findViewById(R.id.tv_aw_des).setOnClickListener(this);
        rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
        rl_tips.setOnClickListener(this);
        findViewById(R.id.rl_scenic_spot).setOnClickListener(this);
        view_red_packet = findViewById(R.id.view_red_packet);
        rl_red_packet = findViewById(R.id.rl_red_packet);
        view_scenic_spot = findViewById(R.id.view_scenic_spot);
        // This is the same view that got the click listener above; it is also kept as a field so
        // setView can hide it when there is no scenic balance.
        rl_scenic_spot = findViewById(R.id.rl_scenic_spot);
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.img_aw:
                intent=new Intent(WalletActivity.this,RechargeActivity.class);
                intent.putExtra("extra_data",1);
                startActivity(intent);
                break;
            case R.id.rel_aw_nopay:
                setClass(getApplicationContext(), NotPayOrderActivity.class);
                break;
            case R.id.rl_is_yajin:
                setClass(getApplicationContext(), IsRechargeActivity.class);
                break;
            case R.id.tv_aw_des:
                showTips();
                break;
            case R.id.rl_tips:
                hiddenTips();
                break;
            //风景区卡
            case R.id.rl_scenic_spot:
                intent=new Intent(this,ScenicSpotActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Plays abvert_in on the tips panel before making it visible; tapping the panel itself
     * (rl_tips) hides it again without an animation.
     */
    private void showTips() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abvert_in);
        rl_tips.startAnimation(animation);
        rl_tips.setVisibility(View.VISIBLE);

    }


    private void hiddenTips() {
        rl_tips.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in register() so that no broadcast reaches this
        // finished activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_user_info")) {
                updateData();
            }
        }
    };

    /**
     * 更新数据
     */
    private void updateData() {
        // With no user loaded yet, the fields keep their layout defaults until a later
        // "update_user_info" broadcast triggers this method again.
        if (MyApplication.userBean != null) {
            tvMoney.setText("¥" + MyApplication.userBean.getBalance());
            // Html.fromHtml draws both amounts in green inside one sentence; for example, normal
            // 100 and sale 20 render as 充值金额¥100+优惠活动实际充值金额¥20.
            tvTips.setText(Html.fromHtml("充值金额<font color='#00AD66'>¥" + MyApplication.userBean.getNormalBalance() + "</font>+优惠活动实际充值金额<font color='#00AD66'>¥" + MyApplication.userBean.getSaleBalance() + "</font>"));
            setView();
            // Only status 3 counts as deposit paid, shown in the main colour; every other value
            // shows unpaid in red.
            if (MyApplication.userBean.getStatus() == 3) {
                tvYajin.setText("已缴纳");
                tvYajin.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                tvYajin.setText("未缴纳");
                tvYajin.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    private void setView() {
        // Called only from updateData after its null check, so userBean is non-null here.
        double redPacketBalance = MyApplication.userBean.getRedPacketBalance();
        double scenicBalance = MyApplication.userBean.getScenicBalance();

        // A row appears only for a strictly positive balance; zero or negative hides both the
        // divider and the row. The text is double concatenation, so 5 shows as "5.0元" and 5.5 as
        // "5.5元".
        if (redPacketBalance > 0.0) {
            tvRedMoney.setText(redPacketBalance + "元");
            view_red_packet.setVisibility(View.VISIBLE);
            rl_red_packet.setVisibility(View.VISIBLE);
        } else {
            view_red_packet.setVisibility(View.GONE);
            rl_red_packet.setVisibility(View.GONE);
        }

        //风景区卡余额类型
        if (scenicBalance > 0.0) {
            tvScenic.setText(scenicBalance + "元");
            view_scenic_spot.setVisibility(View.VISIBLE);
            rl_scenic_spot.setVisibility(View.VISIBLE);
        } else {
            view_scenic_spot.setVisibility(View.GONE);
            rl_scenic_spot.setVisibility(View.GONE);
        }
    }
}
