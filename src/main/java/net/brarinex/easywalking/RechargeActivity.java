/*
 * Recharges either the account or a scenic-spot ticket balance. The launching Intent's
 * "extra_data" int picks which list of recharge packages to load; the user then picks a package
 * from a grid and a payment channel, and an order is placed and paid. Replies all arrive on one
 * Handler: the package list (10010) also triggers a query on whether WeChat Pay is offered
 * (20035), and an order reply (20028) starts Alipay or WeChat Pay through PayUtils. A payment
 * result with code 1 is reported and closes the screen on success. A "PAY_ACTION" broadcast,
 * registered for the activity's lifetime, also closes it.
 */
package net.brarinex.easywalking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.been.Wechat;
import net.brarinex.easywalking.http.NotPayOrderHttp;
import net.brarinex.easywalking.http.PayMentHttp;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.utils.LogUtils;
import net.brarinex.easywalking.utils.PayUtils;

import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends MBaseActivity implements View.OnClickListener{

    /**
     * Possible values of the "extra_data" extra. getPayModel compares payType against their text
     * forms "1" and "3".
     */
    public static final int FLG_RECHARGE = 1;//账户充值
    public static final int FLG_SCENIC_SPOT_RECHARGE = 3;//景区门票充值

    /**
     * Divider that is made visible together with relWei when WeChat Pay is offered.
     */
    private View view;
    private RelativeLayout relWei;
    private ImageView imgZhi,imgWei;
    private EditText etMoney;
    /**
     * money is the selected package's amount divided by 100, and rechargeId is that package's id.
     * payType is the "extra_data" int as text, which is "-1" when the extra is absent.
     */
    private String money,payType = "",rechargeId;
    private GridView gv_money_list;
    private MoneyListAdapter moneyListAdapter;
    /**
     * 1：支付宝支付 2：微信支付
     */
    private int payUtils = 1,selectPos = 0;

    /**
     * Closes the screen whenever a "PAY_ACTION" broadcast arrives. It is registered in onCreate
     * and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("PAY_ACTION")) {
                finish();
            }
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Payment result: the object's text is parsed into PayResult and its status is
                // compared as a string. "9000" reports success and closes the screen, while "8000"
                // and "6001" only inform. Any other status, including a missing one, is reported
                // as failure.
                case 1:
                    clearTask();
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastView("支付成功");
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                           showToastView("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            showToastView("支付取消");
                        } else {
                            // 其他值判断为支付失败
                            showToastView("支付失败");
                        }
                    }
                    break;
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
                // The package list arrives here. The WeChat availability query is sent before the
                // list is checked, so a 20035 reply is requested whether or not the list loaded.
                case 10010:
                    PayMentHttp.isShowWei(handler);
                    PayMoneyBean payMoneyBean= (PayMoneyBean) msg.obj;
                    if(payMoneyBean != null){
                        if(payMoneyBean.isSussess()){
                            setMonetAdapter(payMoneyBean);
                        }else{
                            showToastView(payMoneyBean.getMsg());
                        }
                    }
                    break;
                // Order reply as a JSON string. Code 200 passes the "data" field to the channel
                // chosen by payUtils at reply time, with this handler receiving the outcome. Codes
                // 300 to 499 show "msg". Any other code, or a parse error, only clears the task,
                // and the error is printed.
                case 20028:
                    clearTask();
                    try {
                        String result = (String) msg.obj;
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if(code == 200){//订单成功

                            if(payUtils == 1){
                                PayUtils.getInstance(RechargeActivity.this).alippay(json.getString("data"),handler );
                            }else{
                                PayUtils.getInstance(RechargeActivity.this).weipay(json.getString("data"),handler );
                            }
                        }else if(code >= 300 && code <= 499){
                            showToastView(json.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The WeChat row appears only when the reply succeeds and its flag is set. In that
                // case WeChat becomes the default channel, and its app id and partner are stored
                // in the shared Constant fields. Otherwise Alipay stays the default.
                case 20035:{//是否显示微信
                    clearTask();
                    Wechat wechat = (Wechat)msg.obj;
                    if(wechat != null && wechat.isSussess()&& wechat.getData().isFlag()){
                        relWei.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                        payUtils = 2;

                        Constant.APP_ID = wechat.getData().getAppId();
                        Constant.MCH_ID = wechat.getData().getPartner();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_two);
        // getIntExtra falls back to -1, which becomes "-1", and getPayModel sends no request for
        // that value.
        payType = getIntent().getIntExtra("extra_data", -1)+"";
        initView();
        registerRecive();
        showProgress("数据加载中");
        getPayModel(payType);
    }

    private void initView() {
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_art_back);
        view = findViewById(R.id.view_ar_four);
        etMoney = (EditText) findViewById(R.id.et_art_money);
        imgZhi = (ImageView) findViewById(R.id.img_ar_zhi_select);
        imgWei = (ImageView) findViewById(R.id.img_ar_wei_select);
        RelativeLayout relZhi = (RelativeLayout) findViewById(R.id.rel_ar_zhi);
        relWei = (RelativeLayout) findViewById(R.id.rel_ar_weixin);
        Button btnSubmit = (Button) findViewById(R.id.btn_art_submit);
        gv_money_list=(GridView) findViewById(R.id.gv_money_list);
        TextView tvDes = (TextView) findViewById(R.id.tv_ab_des);
        // The agreement text is HTML so the link phrase can be coloured. A tap anywhere on the
        // TextView reaches onClick.
        tvDes.setText(Html.fromHtml("点击去充值，即表示已阅读并同意<font color='#6B97D7'>充值协议<font>"));

        linBack.setOnClickListener(this);
        relZhi.setOnClickListener(this);
        relWei.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvDes.setOnClickListener(this);

        // Picking a package updates selectPos in both the activity and the adapter, and redraws
        // the grid to move the highlight. It also sets money to the amount divided by 100 and
        // rechargeId to the package id, which submit sends.
        gv_money_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPos = position;
                moneyListAdapter.setSelectPos(selectPos);
                moneyListAdapter.notifyDataSetChanged();

                PayMoneyBean.DataBean bean=moneyListAdapter.getItem(selectPos);
                money =bean.getAmount()/100+"";
                rechargeId=bean.getId();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ab_des:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type",0x0a);
                startActivity(intent);
                break;
            case R.id.lin_art_back:
                finish();
                break;
            // The two channel rows are exclusive: each one sets payUtils and swaps the two check
            // icons.
            case R.id.rel_ar_zhi:
                payUtils = 1;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                break;
            case R.id.rel_ar_weixin:
                payUtils = 2;
                imgZhi.setImageDrawable(getResources().getDrawable(R.mipmap.select_no));
                imgWei.setImageDrawable(getResources().getDrawable(R.mipmap.select_yes));
                break;
            // money comes from the selected package, not from the text field, and stays empty
            // until a package list loads. The channel is read here to pick the order call, and
            // read again in case 20028 to pick the payment call.
            case R.id.btn_art_submit:
                LogUtils.e("money-->"+money);
                if(TextUtils.isEmpty(money)){
                    showToastView("请输入要充值的金额！");
                }else if(money.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*","").length() != 0){
                    showToastView("不能输入特殊字符！");
                }else if(money.equals("0")){
                    showToastView("不能充值0元！");
                }else{
                            showProgress("充值中");
                            if(payUtils == 1){//支付宝支付
                                NotPayOrderHttp.zhifuPay(String.valueOf(money), "RECHARGE", "","充值", "充值",payType,rechargeId,handler);
                            }else{//微信支付
                                NotPayOrderHttp.weiPay(String.valueOf(money), "RECHARGE", "","充值","充值",payType,rechargeId,handler);
                            }
                }
                break;
        }
    }


    /**
     * 注册广播
     */
    private void registerRecive() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PAY_ACTION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * 获取充值列表
     */
    private void getPayModel(String payType) {
        // Only "1" and "3" send a request, as "RECHARGE" and "SCENIC" respectively. Any other
        // payType loads nothing and leaves the grid empty.
        if("1".equals(payType)){
            NotPayOrderHttp.getPayModel("RECHARGE",handler);
        }else if("3".equals(payType)){
            NotPayOrderHttp.getPayModel("SCENIC",handler);
        }
    }

    /**
     * 更新余额
     */
    private void updateBlance() {
        // Adds money to the "balance" value stored through spUtil, with both parsed as doubles,
        // e.g. "12.5" plus "50" stores "62.5". Nothing changes when either value is empty.
        String size = MyApplication.spUtil.getString("balance");
        if(!TextUtils.isEmpty(size) && !TextUtils.isEmpty(money)){
            Double avater = Double.parseDouble(size);
            Double aft = Double.parseDouble(money);
            MyApplication.spUtil.addString("balance",String.valueOf((avater+aft)));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void setMonetAdapter(PayMoneyBean payMoneyBean) {
        // A missing or empty list returns early, leaving the adapter unset and money unchanged.
        // Otherwise the first package becomes the selection, so money and rechargeId hold values
        // before the user taps anything.
        if(payMoneyBean.getData()==null||payMoneyBean.getData().size()==0)
            return;
        selectPos = 0;
        money=payMoneyBean.getData().get(selectPos).getAmount()/100 + "";
        rechargeId=payMoneyBean.getData().get(selectPos).getId();
        moneyListAdapter=new MoneyListAdapter(this,payMoneyBean.getData(),selectPos);
        gv_money_list.setAdapter(moneyListAdapter);
    }

    /**
     * Grid adapter over the recharge packages. It keeps its own copy of the selected index, which
     * the activity updates through setSelectPos before each redraw.
     */
    class MoneyListAdapter extends BaseAdapter{

        public Context context;
        public List<PayMoneyBean.DataBean> list;
        public LayoutInflater layoutInflater;
        private int selectPos;

        public MoneyListAdapter(Context context,List<PayMoneyBean.DataBean> list,int selectPos){
            this.context=context;
            this.list=list;
            this.selectPos=selectPos;
            layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null?0:list.size();
        }

        public void setSelectPos(int selectPos){
            this.selectPos=selectPos;
        }

        @Override
        public PayMoneyBean.DataBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a newly inflated view stores its ViewHoder as its tag and a
            // reused view gets it back. Because of that, every branch below must reset visibility
            // and colours.
            ViewHoder viewHoder;
            if(convertView==null){
                viewHoder=new ViewHoder();
                convertView=layoutInflater.inflate(R.layout.item_money_list,null);
                viewHoder.tv_giving_money=(TextView) convertView.findViewById(R.id.tv_giving_money);
                viewHoder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
                viewHoder.rl_item_money_list_bg=(RelativeLayout) convertView.findViewById(R.id.rl_item_money_list_bg);
                convertView.setTag(viewHoder);
            }else {
                viewHoder= (ViewHoder) convertView.getTag();
            }

            // The bonus label shows only for a positive sale amount, truncated to whole units,
            // e.g. 2050 becomes 20.5 and displays as "赠20元".
            double giving_money=list.get(position).getSaleAmount();
            if(giving_money>0){
                giving_money=giving_money/100.0;
                viewHoder.tv_giving_money.setText("赠"+(int)giving_money+"元");
                viewHoder.tv_giving_money.setVisibility(View.VISIBLE);
            }else {
                viewHoder.tv_giving_money.setVisibility(View.GONE);
            }

            // A positive amount is divided by 100.0 and truncated, e.g. 5050 shows "50元". A zero
            // or negative value is shown unscaled.
            double money=list.get(position).getAmount();
            if(money>0){
                money=money/100.0;
            }
            viewHoder.tv_money.setText((int)money+"元");

            // The selected cell gets white text on a green background, and every other cell gets
            // green text on white.
            if(selectPos==position){
                viewHoder.tv_giving_money.setTextColor(context.getResources().getColor(R.color.white));
                viewHoder.tv_money.setTextColor(context.getResources().getColor(R.color.white));
                viewHoder.rl_item_money_list_bg.setBackgroundResource(R.drawable.item_money_list_bg_13ae67);
            }else {
                viewHoder.tv_giving_money.setTextColor(context.getResources().getColor(R.color.color_13AE67));
                viewHoder.tv_money.setTextColor(context.getResources().getColor(R.color.color_13AE67));
                viewHoder.rl_item_money_list_bg.setBackgroundResource(R.drawable.item_money_list_bg_ffffff);
            }

            return convertView;
        }

        /**
         * Caches the row's two labels and background so recycled views skip findViewById.
         */
        class ViewHoder{
            TextView tv_giving_money;
            TextView tv_money;

            RelativeLayout rl_item_money_list_bg;
        }
    }

}
