/*
 * Shows the settlement summary of a finished ride from a serialized ride-end object passed in the
 * intent extras. initViews fills every label: it splits the ride duration into hours, minutes and
 * seconds, picks a short-ride, unpaid or paid layout, formats amounts kept in cents, and may open
 * a red-package dialog and a VIP notice. The buttons, the back key and a close broadcast received
 * by a receiver registered in onCreate all leave through goBack, which broadcasts a back action
 * before finishing. onDestroy unregisters that receiver.
 */
package net.brarinex.easywalking.activity.user;

import android.os.Build;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.activity.wallet.RedPackageActivity;
import net.brarinex.easywalking.activity.webview.DistanceWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.activity.webview.YmmaWebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.helper.gate.AdvertChecker;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.PopupManager;
import net.brarinex.easywalking.view.ClickTextView;

public class BalanceActivity extends MBaseActivity implements View.OnClickListener {

    private ImageView imgType;
    private TextView tvBalanceType, tvCycleMoney, tvPayType, tvStandard, tvCycleTime, tvBalance, tvNcMoney, tvTotalMoney,tvVipDes;
    private ClickTextView btnConfirm,btnShare,btnPay,btnNotCycling,btnFault;
    private RelativeLayout relNc;
    private LinearLayout linBalance2,linBalance3;

    /**
     * Filled from the "cycleEnd" extra and left null when the intent has no extras; the share
     * button checks it before use.
     */
    private CycleEnd.CycleEndBean cycleEndBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_balance);
        initViews();
        registerCloseReceiver();
        // 显示广告
        if(AdvertChecker.hasActiveAdvert(4)){
            openActivity(this,YmmaWebViewActivity.class);
        }
        PopupManager.getInstance().submitRide();
    }

    private void initViews() {
        TextView tv_head = findViewById(R.id.tv_head);
        tv_head.setText(R.string.balance_car);
        imgType = findViewById(R.id.img_an_type);
        tvBalanceType = (TextView) findViewById(R.id.tv_balance_type);
        tvCycleMoney = (TextView) findViewById(R.id.tv_ab_cycMoney);
        tvPayType = (TextView) findViewById(R.id.tv_ab_payType);
        tvStandard = (TextView) findViewById(R.id.tv_ab_standard);
        tvCycleTime = (TextView) findViewById(R.id.tv_ab_cyclTime);
        tvBalance = (TextView) findViewById(R.id.tv_ab_balance);
        tvNcMoney = (TextView) findViewById(R.id.tv_ab_ncMoney);
        tvTotalMoney = (TextView) findViewById(R.id.tv_ab_totalMoney);
        tvVipDes = (TextView) findViewById(R.id.tv_vip_des);

        btnConfirm = findViewById(R.id.tv_ab_confirm);
        btnShare = findViewById(R.id.tv_ab_share);
        btnPay = findViewById(R.id.tv_ab_pay);
        btnNotCycling = findViewById(R.id.tv_ab_notCycling);
        btnFault = findViewById(R.id.tv_ab_fault);

        linBalance2 = findViewById(R.id.lin_ab2);
        linBalance3 = findViewById(R.id.lin_ab3);
        relNc = findViewById(R.id.rel_ab_nc);

        btnConfirm.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnNotCycling.setOnClickListener(this);
        btnFault.setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any exception while filling the views is printed, and fields not reached keep their
            // layout values.
            cycleEndBean = (CycleEnd.CycleEndBean) bundle.getSerializable("cycleEnd");

            try {
                if (cycleEndBean != null) {
                    //判断骑行是否异常
                    if (cycleEndBean.getPunishType() ==1) {
                        // A punish type of 1 opens a WebViewActivity of type 18 on top, while this
                        // summary keeps filling underneath.
                        Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
                        intent.putExtra("type",18);
                        startActivity(intent);
                    }
                    //骑行总共的秒数
                    Long totalTimes = (cycleEndBean.getCyclingEndDate() - cycleEndBean.getCyclingStartDate()) / 1000;
                    //骑行时的小时数
                    int hour = (int) (totalTimes / (60 * 60));
                    //骑行时的分钟数
                    int minute = (int) ((totalTimes - hour * 60 * 60) / 60);
                    //骑行时的秒数
                    int s = (int) (totalTimes - hour * 60 * 60 - minute * 60);

                    //判断如果骑行总时长大于0且不超过1分钟，则隐藏分享、确定按钮，显示关闭、报障按钮
                    if (hour ==0 && (minute==0 && s>0 || minute==1 && s==0)) {
                        tvBalanceType.setVisibility(View.GONE);
                        linBalance3.setVisibility(View.GONE);
                        btnShare.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        linBalance2.setVisibility(View.VISIBLE);
                        btnNotCycling.setVisibility(View.VISIBLE);
                        btnFault.setVisibility(View.VISIBLE);
                        imgType.setImageDrawable(getResources().getDrawable(R.mipmap.sfz_icon));
                    } else {
                        //getAccountOrderNo不为空表示支付失败，为空表示支付成功
                        if (!TextUtils.isEmpty(cycleEndBean.getAccountOrderNo())) {
                            tvBalanceType.setText(getString(R.string.payment_failed));
                            tvBalanceType.setTextColor(getResources().getColor(R.color.color_F03535));
                            btnShare.setVisibility(View.GONE);
                            btnConfirm.setVisibility(View.GONE);
                            btnPay.setVisibility(View.VISIBLE);
                            imgType.setImageDrawable(getResources().getDrawable(R.mipmap.zfcsb_icon));
                        } else {
                            tvBalanceType.setText(getString(R.string.payment_success));
                            tvBalanceType.setTextColor(getResources().getColor(R.color.main_color));
                            imgType.setImageDrawable(getResources().getDrawable(R.mipmap.zfcg_icon));
                        }
                    }

                    if (hour == 0 && minute == 0) { //骑行时间为0小时0分钟
                        tvCycleTime.setText(s + getString(R.string.second));
                    } else {
                        //计算骑行的总分钟
                        int totalMin = 0;
                        totalMin += hour * 60;
                        totalMin += minute;

                        if (s == 0) {
                            tvCycleTime.setText(totalMin + getString(R.string.minute));
                        } else {
                            tvCycleTime.setText(totalMin + getString(R.string.minute) + s + getString(R.string.second));
                        }
                    }

                    //订单总金额
                    tvTotalMoney.setText("¥" + AppUtils.formatMoney(cycleEndBean.getTotalCost() / 100.0));
                    //骑行费用
                    tvCycleMoney.setText("¥" + AppUtils.formatMoney(cycleEndBean.getCyclingCost() / 100.0));
                    //凌空还车
                    if (!TextUtils.isEmpty(cycleEndBean.getPunishCost()) && !cycleEndBean.getPunishCost().equals("0")) { //是否收取凌空还车费
                        //收取了凌空还车费，显示凌空还车总费用
                        tvNcMoney.setText("¥" + cycleEndBean.getPunishCost());
                    } else {
                        //未收取凌空还车费,隐藏凌空还车
                        relNc.setVisibility(View.GONE);
                    }
                    //支付方式
                    tvPayType.setText(cycleEndBean.getPayTypeStr());
                    //收费标准
                    tvStandard.setText(cycleEndBean.getChargeItem());
                    //账户余额
                    tvBalance.setText(((double) cycleEndBean.getBalance() / 100) + getString(R.string.primary));

                    //显示拆红包界面
                    if (cycleEndBean.getRedcarAmount() != 0) {
                        View view = LayoutInflater.from(context).inflate(R.layout.red_package_pop, null);
                        final Dialog dialog = showDialog(view,true);
                        view.findViewById(R.id.img_rpp_click).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, RedPackageActivity.class);
                                intent.putExtra("redMoney", cycleEndBean.getRedcarAmount());
                                startActivity(intent);
                            }
                        });
                        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }


                    //如果是会员,1小时之内提示不收费
                    VipInfo vipInfo = (VipInfo) MyApplication.prefs.getObject("vip_object", VipInfo.class);
                    if(vipInfo != null && vipInfo.getData().getType() == 1){
                        tvVipDes.setVisibility(View.VISIBLE);
                        //骑行总时间在1小时之内
                        if((hour * 60 + minute) * 60 + s <= 60*60){
                            tvVipDes.setText("骑行1小时内会员免费");
                        }else {
                            tvVipDes.setText("骑行1小时以外按照正常计费");
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Taps are ignored whenever AppUtils.isClickAllowed() returns false.
        if (AppUtils.isClickAllowed()){
            // One Intent is reused by the cases that start another screen.
            Intent intent = new Intent();
            switch (view.getId()){
                case R.id.tv_ab_confirm:            //确定按钮
                case R.id.tv_ab_notCycling:         //骑行异常的关闭按钮
                case R.id.lin_back:
                    goBack();
                    break;
                case R.id.tv_ab_share:              //分享按钮
                    if(cycleEndBean != null){
                        intent.putExtra("detailId",cycleEndBean.getDetailId());
                        intent.setClass(context,DistanceWebViewActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_ab_pay:                //立即支付按钮
                    // The unpaid-order screen is opened before leaving through goBack, so the back
                    // broadcast is still sent.
                    openActivity(getApplicationContext(), NotPayOrderActivity.class);
                    goBack();
                    break;
                case R.id.tv_ab_fault:              //骑行异常的报障按钮
                    intent.setClass(getApplicationContext(), FaultActivity.class);
                    intent.putExtra("code",cycleEndBean.getBikeCode());
                    startActivity(intent);
                    goBack();
                    break;
            }
        }
    }

    /**
     * Sends the back action as a broadcast and then finishes; every exit route calls this so
     * listeners learn the summary has closed.
     */
    private void goBack(){
        Intent backIntent = new Intent("net.brarinex.adminapp.ACTION_BALANCE_BACK");
        sendBroadcast(backIntent);
        finish();
    }

    //接收关闭Activity广播注册
    private void registerCloseReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brarinex.adminapp.ACTION_CLOSE_BALANCEACTIVITY");
        // The flag overload exists from Android 13; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver,intentFilter);
        }
    }

    //接收关闭Activity广播
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close request goes through goBack, which also sends the back broadcast.
            if(intent.getAction().equals("net.brarinex.adminapp.ACTION_CLOSE_BALANCEACTIVITY")){
                goBack();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // goBack sends the back broadcast and finishes before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
