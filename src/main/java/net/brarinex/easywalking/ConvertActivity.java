/*
 * Lists the coupons that can be bought with credit and redeems one, keeping the displayed credit
 * and the global user's prestige in step. onCreate loads the list once through ConvertHttp.
 * Replies arrive in mHandler as code 20004 for the list and 20005 for a redemption, with 10000 for
 * network errors. convert records the batch id before sending, so that when the reply comes the
 * matching coupon's cost can be looked up in the same list the adapter shows.
 */
package net.brarinex.easywalking;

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

import net.brarinex.easywalking.adapter.ConvertAdapter;
import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.Convert;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.http.ConvertHttp;

/**
 * 信用值兑换
 * redeem_of_credit_value
 */
public class ConvertActivity extends MBaseActivity {

    private ListView listView;
    private TextView tvCredit;
    /**
     * Holds the batch id of the latest redemption request; the 20005 reply looks it up to find the
     * cost to subtract.
     */
    private String batchId;
    /**
     * One list object shared with the adapter and used again for the cost lookup after a
     * redemption.
     */
    private List<Convert.ConvertBean.ConvertBeans> list = new ArrayList<>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearTask();
            switch (msg.what) {
                // 查询信用值兑换
                case 20004:
                    Convert convert = (Convert) msg.obj;
                    if (convert != null) {
                        if (convert.isSussess()) {
                            // Coupons are appended, not replaced; the list is loaded only once,
                            // from onCreate, so entries are not doubled.
                            list.addAll(convert.getData().getCoupons());
                            ConvertAdapter adapter = new ConvertAdapter(ConvertActivity.this, list);
                            listView.setAdapter(adapter);
                        } else {
                            showToastView(convert.getMsg());
                        }
                    }
                    break;
                // 信用值兑换
                case 20005:
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean != null) {
                        if (httpBaseBean.isSussess()) {
                            showToastView("兑换成功");
                            int credit = MyApplication.userBean.getPrestige();
                            int num = 0;
                            // Searches for the redeemed batch; if it is not in the list, num stays
                            // 0 and the credit is unchanged.
                            int len = list.size();
                            for (int i = 0; i < len; i++) {
                                if (batchId.equals(list.get(i).getBatchId())) {
                                    num = list.get(i).getPrestige();
                                    break;
                                }
                            }
                            // For example, a prestige of 100 and a coupon costing 30 leaves 70,
                            // which is both shown and written back to the user bean.
                            credit -= num;
                            tvCredit.setText(String.valueOf(credit));
                            MyApplication.userBean.setPrestige(credit);
                        } else {
                            showToastView(httpBaseBean.getMsg());
                        }
                    }
                    break;
                // 网络错误
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_convert);
        initView();
        findCredit();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        TextView tvHead = (TextView) findViewById(R.id.tv_head);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("信用规则");
        tvHead.setText("骑行券兑换");
        tvCredit = (TextView) findViewById(R.id.tv_ac_num);
        listView = (ListView) findViewById(R.id.list_ac);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_back);
        if (MyApplication.userBean != null) {
            // Shows the locally held prestige at once, before any server reply; without a
            // logged-in user the field keeps its layout text.
            tvCredit.setText(String.valueOf(MyApplication.userBean.getPrestige()));
        }
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // The extra 8 picks the page WebViewActivity shows for the credit rules.
                intent.putExtra("type", 8);
                startActivity(intent);
            }
        });
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 查询信用值兑换
     */
    private void findCredit() {
        showProgress("数据查询中");
        ConvertHttp.findCredit(mHandler);
    }

    /**
     * 信用值兑换
     */
    public void convert(String batchId) {
        // Stored before the request goes out so the 20005 reply can tell which coupon was
        // redeemed; a second call before that reply overwrites it.
        this.batchId = batchId;
        showProgress("信用值兑换中");
        ConvertHttp.convert(batchId, mHandler);
    }
}
