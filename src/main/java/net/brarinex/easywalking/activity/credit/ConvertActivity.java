/*
 * Lists the coupons the user can buy with credit and carries out an exchange. onCreate binds the
 * views, shows the balance held in MyApplication.userBean and asks ConvertHttp for the coupon
 * list. Replies and errors come back as messages to one Handler. exchangeCredit stores the
 * coupon's batchId before it sends the exchange request, and the handler later uses that id to
 * find the coupon's cost in convertBeans and lower the balance on screen and in memory. A progress
 * dialog opens before each request and closes on every reply.
 */
package net.brarinex.easywalking.activity.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.ConvertHttp;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.adapter.ConvertAdapter;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Convert;
import net.brarinex.easywalking.been.HttpBaseBean;

/**
 * 信用值兑换页面
 */
public class ConvertActivity extends MBaseActivity {
    /**
     * Shows the user's credit balance, read from MyApplication.userBean and lowered locally after
     * each successful exchange.
     */
    private TextView prestigeText;
    private ListView convertList;
    /**
     * Coupons from the list reply, kept so that the exchange reply can look up a coupon's cost by
     * batchId.
     */
    private List<Convert.ConvertBean.ConvertBeans> convertBeans = new ArrayList<>();
    private String batchId;//记录要兑换的BatchId
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the dialog opened by loadData or exchangeCredit for every message, including
            // errors and codes that match no case.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.GET_CONVERT_SUCCESS://处理获取兑换页面
                    Convert convert = (Convert) msg.obj;
                    if (convert != null) {
                        if (convert.isSussess()) {
                            // Coupons are appended, and a fresh ConvertAdapter is built over the
                            // whole list each time a list reply arrives.
                            convertBeans.addAll(convert.getData().getCoupons());
                            ConvertAdapter convertAdapter = new ConvertAdapter(ConvertActivity.this, convertBeans);
                            convertList.setAdapter(convertAdapter);
                        } else {
                            showShortToast(convert.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.CONVERT_SUCCESS://处理信用值兑换
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean != null) {
                        if (httpBaseBean.isSussess()) {
                            showShortToast(getString(R.string.exchange_success));
                            int prestige = MyApplication.userBean.getPrestige();
                            // Cost of the exchanged coupon. It stays 0 if no coupon in the list
                            // has the stored batchId, so the balance is then left as it was.
                            int k = 0;
                            // Stops at the first coupon whose batchId matches.
                            for (int i = 0, j = convertBeans.size(); i < j; i++) {
                                if (batchId.equals(convertBeans.get(i).getBatchId())) {
                                    k = convertBeans.get(i).getPrestige();
                                    break;
                                }
                            }
                            // The screen and MyApplication.userBean get the same new balance. For
                            // example, prestige 120 and a coupon costing 30 gives 90.
                            prestigeText.setText(String.valueOf(prestige - k));
                            MyApplication.userBean.setPrestige(prestige - k);
                        } else {
                            showShortToast(httpBaseBean.getMsg());
                        }
                    }
                    break;
                // Request failures land here and leave the balance unchanged.
                case HandlerConstant.REQUST_ERROR:
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_convert);
        initViews();
        loadData();
    }

    /**
     * 初始View
     */
    private void initViews() {
        TextView head = (TextView) findViewById(R.id.tv_head);
        TextView right = (TextView) findViewById(R.id.tv_right);
        right.setText(getString(R.string.credit_rule));
        head.setText(R.string.credit_value_exchange);
        prestigeText = (TextView) findViewById(R.id.tv_ac_num);
        convertList = (ListView) findViewById(R.id.list_ac);
        LinearLayout back = (LinearLayout) findViewById(R.id.lin_back);
        // Without a user object, the balance text keeps its layout default.
        if (MyApplication.userBean != null) {
            prestigeText.setText(String.valueOf(MyApplication.userBean.getPrestige()));
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // CreditActivity's rule link sends the same "type" value 8, so both screens pass
                // WebViewActivity the same extra.
                intent.putExtra("type", 8);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取兑换列表数据
     */
    private void loadData() {
        showProgress(getString(R.string.searching_data));
        ConvertHttp.findCredit(handler);
    }

    /**
     * 兑换信用值
     *
     * @param batchId 兑换券的标识
     */
    public void exchangeCredit(String batchId) {
        // Stored before the request so the CONVERT_SUCCESS branch can find this coupon's cost when
        // the reply arrives. Any later call overwrites it.
        this.batchId = batchId;
        showProgress(getString(R.string.exchanging_credit_value));
        ConvertHttp.convert(batchId, handler);
    }
}
