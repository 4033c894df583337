/*
 * Shows the settlement of a finished ride from the CycleEnd.CycleEndBean passed under "cycleEnd":
 * total, ride, booking and coupon amounts, payment method, tariff, remaining balance and ride
 * duration. A non-empty account order number marks the ride as unpaid. That switches the icons,
 * status text and colours, and sends the status button to NotPayOrderActivity instead of closing.
 * The share button opens CarDetailsActivity with the ride's track data, fetching it through
 * CarDetailsHttp on first use and keeping it in the distance field for later shares. The back
 * control, the system back key and the paid status button all set RESULT_OK before closing.
 */
package net.brarinex.easywalking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.CyclingDetails;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.http.CarDetailsHttp;
import net.brarinex.easywalking.utils.MainUtils;

public class BalanceActivity extends MBaseActivity implements View.OnClickListener {

    private TextView tvTotal, tvCycMoney, tvBespMoney, tvConvert, tvPayType, tvStandard, tvCycTime, tvBalance, tvIsSuccess;
    private ImageView imgType, imgIsSuccess;
    private CycleEnd.CycleEndBean cycleEnd;
    /**
     * Ride track built from the first successful details reply. It is null until then, which makes
     * sharing send a request.
     */
    private Distance.DistanceBean.DistanceBeans distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_balance);
        mContext = this;
        initView();
        // Runs on every creation, whether or not ride data was passed.
        MainUtils.getInstance().uploadDistance();
    }


    private void initView() {
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_ab_back);
        TextView tvFault = (TextView) findViewById(R.id.tv_ab_fault);
        tvTotal = (TextView) findViewById(R.id.tv_ab_total);
        imgType = (ImageView) findViewById(R.id.img_ab_type);
        tvCycMoney = (TextView) findViewById(R.id.tv_ab_cycMoney);
        tvBespMoney = (TextView) findViewById(R.id.tv_ab_bespMoney);

        tvConvert = (TextView) findViewById(R.id.tv_ab_convert);
        tvPayType = (TextView) findViewById(R.id.tv_ab_payType);
        tvStandard = (TextView) findViewById(R.id.tv_ab_standard);
        tvCycTime = (TextView) findViewById(R.id.tv_ab_cyclTime);
        tvBalance = (TextView) findViewById(R.id.tv_ab_balance);
        imgIsSuccess = (ImageView) findViewById(R.id.img_ab_issuccess);
        tvIsSuccess = (TextView) findViewById(R.id.tv_ab_issuccess);
        ImageView imgShare = (ImageView) findViewById(R.id.img_ab_share);
        imgShare.setOnClickListener(this);

        linBack.setOnClickListener(this);
        tvFault.setOnClickListener(this);
        imgIsSuccess.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras or no "cycleEnd" entry, the views keep their layout text and cycleEnd
        // stays null.
        if (bundle != null) {
            cycleEnd = (CycleEnd.CycleEndBean) bundle.getSerializable("cycleEnd");

            if (cycleEnd != null) {
                // Amounts arrive in hundredths and are divided by 100.0. String.valueOf prints the
                // shortest double form, so 1250 shows as 12.5 and 1200 as 12.0.
                tvTotal.setText(String.valueOf(cycleEnd.getTotalCost() / 100.0));
                // A non-empty account order number is treated as unpaid: the fail artwork, red
                // "去支付" label and red balance mark it. The else branch shows the paid look in the
                // main colour.
                if (!TextUtils.isEmpty(cycleEnd.getAccountOrderNo())) {
                    imgType.setImageDrawable(getResources().getDrawable(R.mipmap.balance_fail));
                    imgIsSuccess.setImageDrawable(getResources().getDrawable(R.mipmap.balance_fail_icon));
                    tvIsSuccess.setText("去支付");
                    tvIsSuccess.setTextColor(getResources().getColor(R.color.red));
                    // Scenic-area bikes label the balance as the scenic account; the amount is
                    // formatted the same way.
                    if (cycleEnd.isScenicBick()){
                        tvBalance.setText(Html.fromHtml("景区账户余额：<font color='#FE5D5D'>" + (cycleEnd.getBalance()/100.0) + "元</font>"));
                    }else{
                        tvBalance.setText(Html.fromHtml("账户余额：<font color='#FE5D5D'>" + (cycleEnd.getBalance()/100.0) + "元</font>"));
                    }

                } else {
                    imgType.setImageDrawable(getResources().getDrawable(R.mipmap.balance_success));
                    imgIsSuccess.setImageDrawable(getResources().getDrawable(R.mipmap.balance_success_icon));
                    tvIsSuccess.setText("还车成功");
                    tvIsSuccess.setTextColor(getResources().getColor(R.color.main_color));
                    if (cycleEnd.isScenicBick()){
                        tvBalance.setText(Html.fromHtml("景区账户余额：<font color='#00AD66'>" + (cycleEnd.getBalance()/100.0) + "元</font>"));
                    }else{
                        tvBalance.setText(Html.fromHtml("账户余额：<font color='#00AD66'>" + (cycleEnd.getBalance()/100.0) + "元</font>"));
                    }
                }
                tvCycMoney.setText("骑行费用：" + (cycleEnd.getCyclingCost()/100.0) + "元");
                tvBespMoney.setText("预约费用：" + (cycleEnd.getReserveCost()/100.0) + "元");

                tvConvert.setText("骑行券：" + (cycleEnd.getCouponAmount()/100.0) + "元");
                tvPayType.setText("支付方式：" + cycleEnd.getPayTypeStr());
                tvStandard.setText("收费标准：" + cycleEnd.getChargeItem());
                // Start and end are treated as milliseconds and cut to whole seconds. Example:
                // 3725 s gives hour 3725 / 3600 = 1, minute (3725 - 3600) / 60 = 2, second 3725 -
                // 3600 - 120 = 5, shown as 1时2分5秒.
                Long watchTime = (cycleEnd.getCyclingEndDate() - cycleEnd.getCyclingStartDate()) / 1000;
                int hour = (int) (watchTime / 3600);
                int minute = (int) ((watchTime - hour * 3600) / 60);
                int second = (int) (watchTime - hour * 3600 - minute * 60);
                tvCycTime.setText("骑行时长：" + hour + "时" + minute + "分" + second + "秒");
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_ab_back:
                // RESULT_OK is set before finish so the caller receives it.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.tv_ab_fault:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), FaultActivity.class);
                intent.putExtra("code", cycleEnd.getBikeCode());
                startActivity(intent);
                break;
            case R.id.img_ab_issuccess:
                // Uses the same unpaid test as initView. An unpaid ride opens the unpaid-order
                // screen and keeps this one open; a paid ride closes with RESULT_OK.
                if (!TextUtils.isEmpty(cycleEnd.getAccountOrderNo())) {
                    setClass(getApplicationContext(), NotPayOrderActivity.class);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.img_ab_share:
                if (cycleEnd != null) {
                    // A track already built is reused without another request. Otherwise the
                    // progress message is shown and the reply reaches mHandler, which builds the
                    // track and opens the details itself.
                    if (distance != null) {
                        startIntent();
                    } else {
                        showProgress("数据查询中");
                        CarDetailsHttp.getDistanceInfo(cycleEnd.getDetailId(), cycleEnd.getCyclingDataId(), mHandler);
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the back key finishes the activity.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // clearTask runs for every reply, whatever its code.
            clearTask();
            // Code 20001 carries a CyclingDetails, and any other code is shown as a network error.
            // A null payload is ignored silently, and an unsuccessful one shows the server's
            // message.
            if (msg.what == 20001) {
                CyclingDetails c = (CyclingDetails) msg.obj;
                if (c != null) {
                    if (c.isSussess()) {
                        // Copies the track fields from the reply into a new DistanceBeans and
                        // keeps it in distance, so later shares skip the request.
                        distance = new Distance.DistanceBean.DistanceBeans();
                        distance.setCyclingDataId(c.getData().getCyclingDataId());
                        distance.setBikeCode(c.getData().getBikeCode());
                        distance.setTotalKm(c.getData().getTotalKm());
                        distance.setStartDate(c.getData().getStartDate());
                        distance.setEndDate(c.getData().getEndDate());
                        distance.setCalorie(c.getData().getCalorie());
                        distance.setEmissionReduction(c.getData().getEmissionReduction());
                        distance.setCyclingPath(c.getData().getCyclingPath());
                        startIntent();
                    } else {
                        showToastView(c.getMsg());
                    }
                }

            } else {
                showToastView(getString(R.string.http_error));
            }

        }
    };

    private void startIntent(){
        Intent intent = new Intent();
        // Type 1 and the serialized distance are the extras given to CarDetailsActivity. distance
        // must be non-null here, which both callers ensure.
        intent.setClass(getApplicationContext(), CarDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putSerializable("distance", distance);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
